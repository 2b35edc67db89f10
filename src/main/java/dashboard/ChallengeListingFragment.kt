/*
 * Loads the user's challenges from the server and lists them in a RecyclerView under three headed
 * sections: upcoming, ongoing and completed. onCreateView sets up the toolbar, the list and the
 * swipe indicator, then sends the request with this fragment as its callback, so the reply comes
 * back into onSuccess tagged with the CHALLENGE_LISTING mode. onSuccess turns each section into a
 * DataModel, puts a single placeholder challenge in any section that is null or empty, and hands
 * the result to a new adapter. onAttach must run first, because every later step relies on the
 * context and drawer callback it stores.
 */
package dashboard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import application.MyApplication
import com.google.gson.Gson
import com.evvario.ihp.R
import fragment.LocalNavigationDrawerFragment
import model.ChallengesListModel
import retrofit.GlobalVariables
import retrofit.MyCallback
import retrofit.RestCallback
import retrofit.RestService
import retrofit2.Call
import retrofit2.Response
import utilities.AppUtility

class ChallengeListingFragment : Fragment(), RestCallback<Any>, SwipeRefreshLayout.OnRefreshListener {

    var mContext: Context? = null
    var navigationCallback: LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks? = null
    var rvChallenges: RecyclerView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // This cast throws ClassCastException if the host activity does not implement the drawer
        // callbacks, so the fragment can only live in such an activity.
        navigationCallback = context as LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks
    }

    /**
     * The order matters: setupToolbar reads mContext from onAttach, and setup must assign
     * rvChallenges before the request is sent, because onSuccess dereferences it with !!.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_challenge_listing, container, false)

        //setup toolbar
        setupToolbar()
        //setup views
        setup(rootView)
        //Api call
        callChallengeListingAPI()

        return rootView
    }

    private fun callChallengeListingAPI() {
        // The mode passed here is the value onSuccess switches on; any other mode reaching this
        // fragment is ignored.
        RestService.getInstance(mContext).fetchChallengeList(MyApplication.getInstance().getAuthToken(),
                MyCallback(mContext,
                        this,
                        true,
                        GlobalVariables.SERVICE_MODE.CHALLENGE_LISTING))
    }

    private fun setup(view: View) {
        rvChallenges = view.findViewById(R.id.rvChallenges)
        // A vertical, non-reversed list, so the sections appear top to bottom in the order they
        // are added to dataList.
        val layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        rvChallenges!!.layoutManager = layoutManager

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)

        // The refresh spinner cycles through these three colours while it turns.
        swipeRefreshLayout!!.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue)
        swipeRefreshLayout!!.setOnRefreshListener(this)
    }

    private fun setupToolbar() {
        // The cast throws if the fragment is hosted by anything other than MainActivity.
        val mainActivity = activity as MainActivity
        val toolbar = mainActivity.toolbar
        toolbar.title = mContext!!.getString(R.string.title_challenge).uppercase()
        toolbar.setTitleCentered(true)
        AppUtility.formatToolbar(toolbar, mContext, 4, 130, R.style.ToolbarTheme, R.drawable.menu_icon)
    }

    // Swipe to refresh reloads the challenge screen through the navigation drawer
    override fun onRefresh() {
        if (MyApplication.isInternetConnected()) {
            // Refresh does not re-run the request here; it asks the drawer host to reload item 23,
            // whose new screen replaces this one and its swipe indicator.
            navigationCallback!!.onNavigationDrawerItemSelected(23, 0, "")
        } else {
            // No reload happens on this branch, so the spinner has to be stopped by hand or it
            // keeps turning.
            swipeRefreshLayout!!.isRefreshing = false
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSuccess(response: Response<Any>, mode: GlobalVariables.SERVICE_MODE) {
        val challengesListModel: ChallengesListModel?
        // A reply that arrives after the user has left the screen has nothing to fill.
        if (!isAdded) return
        when (mode) {
            GlobalVariables.SERVICE_MODE.CHALLENGE_LISTING -> {
                // The body is cast to a nullable model, so a null body skips the let block, leaves
                // dataList empty and hides the list below; a body of another type makes the cast
                // throw.
                challengesListModel = response.body() as ChallengesListModel?

                val dataList: ArrayList<DataModel> = ArrayList()
                challengesListModel?.let { challengesList ->

                    //For upcoming challenges
                    val upcomingChallenges = ArrayList<ChallengesListModel.Challenge>()
                    // A null list and an empty list are treated alike: both lead to the
                    // placeholder entry in the else branch.
                    if (challengesList.upcoming != null && challengesList.upcoming.isNotEmpty()) {
                        val tempUpcomingList = challengesList.upcoming
                        for (i in 0 until tempUpcomingList.size) {
                            val customBean = tempUpcomingList[i]
                            //Map X into Y via Json
                            val gson = Gson()
                            // Serialising the item and parsing the JSON back yields a fresh
                            // Challenge object, filled from whatever fields Gson can match by
                            // name.
                            val jsonString = gson.toJson(customBean)
                            val dest: ChallengesListModel.Challenge = gson.fromJson(jsonString, ChallengesListModel.Challenge::class.java)
                            upcomingChallenges.add(dest)
                        }
                    } else {
                        // Challenge is an inner class, so an outer ChallengesListModel instance is
                        // created just to construct it; only its name is set, to the "no upcoming"
                        // text.
                        val noUpcomingChallenge = ChallengesListModel().Challenge()
                        noUpcomingChallenge.setName(getString(R.string.no_upcoming_challenge))
                        upcomingChallenges.add(noUpcomingChallenge)
                    }
                    // Sections are added in the order upcoming, ongoing, completed, and the
                    // adapter receives them in that order.
                    dataList.add(DataModel(getString(R.string.upcoming_challenges), upcomingChallenges))

                    //for ongoing challenges
                    val ongoingChallenges = ArrayList<ChallengesListModel.Challenge>()
                    if (challengesList.ongoing != null && challengesList.ongoing.isNotEmpty()) {
                        val tempOngoingList = challengesList.ongoing
                        for (i in 0 until tempOngoingList.size) {
                            val customBean = tempOngoingList[i]
                            //Map X into Y via Json
                            val gson = Gson()
                            val jsonString = gson.toJson(customBean)
                            val dest: ChallengesListModel.Challenge = gson.fromJson(jsonString, ChallengesListModel.Challenge::class.java)
                            ongoingChallenges.add(dest)
                        }
                    } else {
                        val noOngoingChallenge = ChallengesListModel().Challenge()
                        noOngoingChallenge.setName(getString(R.string.no_ongoing_challenges))
                        ongoingChallenges.add(noOngoingChallenge)
                    }
                    // Like the upcoming section, this one always holds at least one entry: the
                    // real challenges or one placeholder.
                    dataList.add(DataModel(getString(R.string.ongoing_challenges), ongoingChallenges))

                    //for completed challenges
                    val completedChallenges = ArrayList<ChallengesListModel.Challenge>()
                    if (challengesList.completed != null && challengesList.completed.isNotEmpty()) {
                        val tempCompletedList = challengesList.completed
                        for (i in 0 until tempCompletedList.size) {
                            val customBean = tempCompletedList[i]
                            //Map X into Y via Json
                            val gson = Gson()
                            val jsonString = gson.toJson(customBean)
                            val dest: ChallengesListModel.Challenge = gson.fromJson(jsonString, ChallengesListModel.Challenge::class.java)
                            completedChallenges.add(dest)
                        }
                    } else {
                        val noCompletedChallenge = ChallengesListModel().Challenge()
                        noCompletedChallenge.setName(getString(R.string.no_completed_challenges))
                        completedChallenges.add(noCompletedChallenge)
                    }
                    dataList.add(DataModel(getString(R.string.completed_challenges), completedChallenges))
                }
                // Whenever the body was not null, all three sections were added, so the size is 3;
                // it is 0 only when the body was null.
                if(dataList.size>0){
                    rvChallenges!!.visibility = View.VISIBLE
                    // Each reply builds a new adapter from the activity and the section list,
                    // replacing the old one rather than updating it.
                    val adapter = ChallengesRecyclerViewAdapter(activity, dataList)
                    rvChallenges!!.adapter = adapter
                } else {
                    rvChallenges!!.visibility = View.GONE
                }


            }
            else -> {

            }
        }
    }

    override fun onFailure(call: Call<Response<Any>>?, t: Throwable?, mode: GlobalVariables.SERVICE_MODE?) {

    }

    /**
     * One section of the list: the heading text and the challenges shown under it; as an inner
     * class, each instance keeps a reference to the fragment.
     */
    inner class DataModel(val categoryName: String, val listedChallenges: List<ChallengesListModel.Challenge>)
}
