/*
 * A BaseCallFragment subclass with an empty body, so it inherits every behaviour.
 */
package sa

import fragment.BaseCallFragment

class Miui11CallFragment : BaseCallFragment()
