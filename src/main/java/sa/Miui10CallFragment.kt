/*
 * Adds nothing to BaseCallFragment; all its behaviour is inherited as is.
 */
package sa

import fragment.BaseCallFragment

class Miui10CallFragment : BaseCallFragment()
