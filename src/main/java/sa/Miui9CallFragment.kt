/*
 * Inherits everything from BaseCallFragment and overrides no member at all.
 */
package sa

import fragment.BaseCallFragment

class Miui9CallFragment : BaseCallFragment()
