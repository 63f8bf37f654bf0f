/*
 * Presenter for profile creation that attaches itself to the view passed to its constructor.
 */
package se.talrimex.one.v3.createnewprofile

import se.talrimex.one.common.v3.domain.model.CLISetting

class CreateNewProfilePresenter(val view: CreateNewProfileContract.View) : CreateNewProfileContract.Presenter {

    /**
     * This runs during construction, so the view's presenter is already set by the time the
     * constructor returns.
     */
    init {
        view.presenter = this
    }

    override fun start() {
    }

    override fun onNameChanged(name: String) {
        TODO("not implemented")
    }

    override fun onCLISettingChanged(cliSetting: CLISetting) {
        TODO("not implemented")
    }
}
