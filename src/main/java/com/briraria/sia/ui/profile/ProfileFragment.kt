/*
 * Profile screen that shows menu rows from ProfilePresenter in a RecyclerView and opens
 * ChatFragment as a bottom sheet from the chat button. onViewCreated sets up the list and asks the
 * presenter for rows; the presenter answers through setData, which builds the adapter. isUserLogin
 * reads the saved login flag and redraws the rows. ProfileCameraDialog calls isUserLogin when it
 * is dismissed.
 */
package com.briraria.sia.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.R
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.helper.PreferenceHelper.get
import com.briraria.sia.model.ContentModel
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.chat.ChatFragment
import kotlinx.android.synthetic.main.fragment_profile.*

class ProfileFragment : BaseFragment<ProfileContractor.View, ProfilePresenter>(),
    ProfileContractor.View {
    override var mPresenter: ProfilePresenter = ProfilePresenter()
    var adapter: ProfileAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager is set before loadMenuItems, so setData can attach the adapter right
        // away.
        recyclerViewProfile.layoutManager = LinearLayoutManager(context)
        mPresenter.loadMenuItems()
        fabChat.setOnClickListener {
            showDialog(ChatFragment())
        }
    }


    private fun showDialog(dialogFragment: BottomSheetDialogFragment) {
        // Using childFragmentManager makes each sheet a child of this fragment, which is how
        // ProfileCameraDialog finds it as parentFragment. A fresh fragment has no tag yet, so the
        // tag passed here is null.
        dialogFragment.show(childFragmentManager, dialogFragment.tag)
    }

    override fun setData(menuItems: List<ContentModel>) {
        // The adapter is built only under LandingActivity. Under any other host, the list stays
        // empty.
        if (activity is LandingActivity) {
            adapter = ProfileAdapter(this, menuItems)
            recyclerViewProfile.adapter = adapter
        }
    }

    // Returns the saved "is_login" flag, which defaults to false. If an adapter exists, it is also
    // notified so the rows rebind.
    fun isUserLogin(): Boolean {
        this.let {
            val isLoginUser =
                PreferenceHelper.defaultPrefs(context)["is_login", false]
            if (adapter != null) {
                adapter?.notifyDataSetChanged()
            }
            return isLoginUser!!
        }

    }
}
