/*
 * Sends REST calls through RestService as RxJava streams that subscribe on a new thread and
 * deliver on the main thread into LiveData that screens observe. Every call first posts loading to
 * isLoading and then success or error, so all calls share one progress value and the last post
 * wins when calls overlap. Subscriptions are collected in compositeDisposable and cleared in
 * onCleared, so results stop arriving once the ViewModel is gone. Most methods return a mapped
 * view of a LiveData field reused across calls; callTotalPointsAPI builds a fresh one for each
 * call.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import application.MyApplication
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import model.ConfigureSleepTrackerModel
import model.DashboardDataModelNew
import model.SleepActivityDataModel
import model.Steps
import retrofit.RestService
import utils.Resource
import utils.Status

class MainViewModel : ViewModel() {
    /**
     * clear disposes the held subscriptions but still accepts new ones afterwards.
     */
    private val compositeDisposable = CompositeDisposable();
    private var totalPointsData = MutableLiveData<DashboardDataModelNew>()
    private var fetchSleepTrackerConfig = MutableLiveData<ConfigureSleepTrackerModel>()
    private var sendBulkStepsData = MutableLiveData<String>()
    private var sendFakeStepsData = MutableLiveData<String>()
    private var sendSleepData = MutableLiveData<String>()
    private var trackerName = MutableLiveData<String>()

    /**
     * Public and shared by all calls; for one call it moves from loading to success or error.
     */
    var isLoading: MutableLiveData<Resource<Status>> = MutableLiveData<Resource<Status>>()
    override fun onCleared() {
        // Disposing here keeps the success and error lambdas from running after the ViewModel is
        // cleared.
        compositeDisposable.clear()
    }

    fun callBulkStepsAPI(token: String, steps: Steps): LiveData<String> {
        // postValue dispatches later on the main thread, and if several posts land before
        // dispatch, observers see only the last.
        isLoading.postValue(Resource.loading<Status>())
        compositeDisposable.add(
            RestService.getInstance(MyApplication.getContext()).postBulkStepsRx(token, steps)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ hits ->
                    sendBulkStepsData.postValue(hits)
                    // The data is posted before success, so data observers can see the result
                    // before isLoading changes.
                    isLoading.postValue(Resource.success<Status>())
                }) { error ->
                    isLoading.postValue(Resource.error<Status>())
                })
        // The identity map yields a new LiveData over the shared field, so a new observer also
        // receives a value stored by an earlier call.
        return Transformations.map(sendBulkStepsData) { input -> input }
    }

    fun callFakeStepsAPI(token: String, steps: Steps): LiveData<String> {
        isLoading.postValue(Resource.loading<Status>())
        compositeDisposable.add(
            RestService.getInstance(MyApplication.getContext()).postFakeStepsRx(token, steps)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ hits ->
                    sendFakeStepsData.postValue(hits)
                    // On error the lambda ignores the exception and leaves sendFakeStepsData
                    // unchanged; only isLoading reports the failure.
                    isLoading.postValue(Resource.success<Status>())
                }) { error ->
                    isLoading.postValue(Resource.error<Status>())
                })
        return Transformations.map(sendFakeStepsData) { input -> input }
    }

    fun callTotalPointsAPI(
        token: String,
        map: HashMap<String, String>
    ): LiveData<DashboardDataModelNew> {
        // A new LiveData per call means the returned view carries only this call's result, not
        // those of earlier calls.
        val pointsData = MutableLiveData<DashboardDataModelNew>()
        totalPointsData = pointsData
        isLoading.postValue(Resource.loading<Status>())
        compositeDisposable.add(
            RestService.getInstance(MyApplication.getContext()).getDashboardDataRx(token, map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ hits ->
                    pointsData.postValue(hits)
                    isLoading.postValue(Resource.success<Status>())
                }) { error ->
                    isLoading.postValue(Resource.error<Status>())
                })
        // Maps the local pointsData, so later calls that replace totalPointsData do not affect
        // this view.
        return Transformations.map(pointsData) { input -> input }
    }

    fun fetchSleepTrackerConfig(token: String): LiveData<ConfigureSleepTrackerModel> {
        isLoading.postValue(Resource.loading<Status>())
        compositeDisposable.add(
            RestService.getInstance(MyApplication.getContext()).fetchSleepTrackerConfigRx(token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ hits ->
                    fetchSleepTrackerConfig.postValue(hits)
                    isLoading.postValue(Resource.success<Status>())
                }) { error ->
                    isLoading.postValue(Resource.error<Status>())
                })
        // The field shares the method's name, which Kotlin allows because one is a property and
        // the other a function.
        return Transformations.map(fetchSleepTrackerConfig) { input -> input }
    }

    fun getTrackerAPI(token: String, map: HashMap<String, String>): LiveData<String> {
        isLoading.postValue(Resource.loading<Status>())
        // Hits the same dashboard endpoint as callTotalPointsAPI, but on success keeps only the
        // tracker name from the response.
        compositeDisposable.add(
            RestService.getInstance(MyApplication.getContext()).getDashboardDataRx(token, map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ hits ->
                    trackerName.postValue(hits.getTrackerName())
                    isLoading.postValue(Resource.success<Status>())
                }) { error ->
                    isLoading.postValue(Resource.error<Status>())
                })
        // The trackerName LiveData is shared across calls, so every returned view sees the latest
        // name.
        return Transformations.map(trackerName) { input -> input }
    }

    fun sendSleepDataAPI(
        token: String,
        model: SleepActivityDataModel
    ): LiveData<String> {
        isLoading.postValue(Resource.loading<Status>())
        compositeDisposable.add(
            RestService.getInstance(MyApplication.getContext()).sendSleepDataRx(token, model)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ hits ->
                    sendSleepData.postValue(hits)
                    // sendSleepData is posted only on success; a failed request leaves its
                    // previous value in place.
                    isLoading.postValue(Resource.success<Status>())
                }) { error ->
                    isLoading.postValue(Resource.error<Status>())
                })
        return Transformations.map(sendSleepData) { input -> input }
    }
}
