/*
 * A BaseCallFragment subclass with no overrides, so it adds no behaviour of its own.
 */
package qa

import fragment.BaseCallFragment

class SsExperience8CallFragment : BaseCallFragment()
