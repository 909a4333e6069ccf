/*
 * An empty BaseCallFragment subclass; everything it does comes from the base class.
 */
package ra

import fragment.BaseCallFragment

class Funtouch9CallFragment : BaseCallFragment()
