/*
 * Uses the base call screen unchanged, with side-by-side answer and reject buttons.
 */
package fragment

class OutlineIconsFragment : BaseCallFragment()
