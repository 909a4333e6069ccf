/*
 * A distinct type that inherits all of BaseCallFragment's behaviour unchanged.
 */
package qa

import fragment.BaseCallFragment

class SsExperience9CallFragment : BaseCallFragment()
