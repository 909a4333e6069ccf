/*
 * Subclasses BaseCallFragment without overriding anything, so it behaves exactly like it.
 */
package qa

import fragment.BaseCallFragment

class OneUi2CallFragment : BaseCallFragment()
