/*
 * An empty `BaseFragment` that reports layout id 0 and adds nothing to view teardown.
 */
package easy.radio.scanner.tuner.fmradio.ui.intro

import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment

class IntroFirstFragment: BaseFragment() {

  override fun getLayoutId() = 0

  override fun onDestroyView() {
    super.onDestroyView();
  }
}
