/*
 * Pairs the view and presenter interfaces for profile creation. The View's presenter property is
 * typed to this Presenter, which also inherits start and receives name and CLISetting changes.
 */
package se.talrimex.one.v3.createnewprofile

import se.talrimex.one.common.v3.domain.model.CLISetting
import se.talrimex.one.v3.BasePresenter
import se.talrimex.one.v3.BaseView

interface CreateNewProfileContract {
    interface View : BaseView<Presenter> {
        fun showProfile()
    }

    interface Presenter : BasePresenter {
        /**
         * Optional name for profile
         */
        fun onNameChanged(name: String)

        /**
         * One of:
         * - Common
         * - Msisdn
         * - Fixed
         * - Hidden
         */
        fun onCLISettingChanged(cliSetting: CLISetting)
    }
}
