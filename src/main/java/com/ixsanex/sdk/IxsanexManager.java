/*
 * Holds the process-wide SDK state and turns each public request into an asynchronous call to
 * ApiClient or BandSyncClient, whose outcome goes to a callback the caller supplies. initialize
 * must run first: it creates the static instance, marks it initialized so getInstance stops
 * throwing, and starts loading developer settings into SettingsStore. checkAuthorization,
 * getDevices and the history methods first check SettingsStore for those settings, load them if
 * absent and then call themselves again. The tracker and scale settings then decide whether
 * history comes straight from the server or is first read from the first registered device over
 * BandSyncClient, and whether that device data is uploaded before being returned. Server replies
 * are read the same way throughout: a null reply, a non-zero status code and status zero each lead
 * to a different callback outcome.
 */
package com.ixsanex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ixsanex.sdk.ble.BandManager;
import com.ixsanex.sdk.callback.ActivityHistoryCallback;
import com.ixsanex.sdk.callback.BaseCallback;
import com.ixsanex.sdk.callback.CheckAuthorizeCallback;
import com.ixsanex.sdk.callback.DeviceCallback;
import com.ixsanex.sdk.callback.LoginCallback;
import com.ixsanex.sdk.callback.LogoutCallback;
import com.ixsanex.sdk.callback.SleepDurationHistoryCallback;
import com.ixsanex.sdk.callback.WeightHistoryCallback;
import com.ixsanex.sdk.constants.ConstUtils;
import com.ixsanex.sdk.exception.MissingAttributeException;
import com.ixsanex.sdk.exception.UnInitializedExeception;
import com.ixsanex.sdk.internalmodel.ActivityBandData;
import com.ixsanex.sdk.internalmodel.DeveloperSettings;
import com.ixsanex.sdk.internalmodel.UserWeightData;
import com.ixsanex.sdk.listener.DataSyncListener;
import com.ixsanex.sdk.listener.InitListener;
import com.ixsanex.sdk.model.IxsanexDevice;
import com.ixsanex.sdk.model.IxsanexSetting;
import com.ixsanex.sdk.model.AuthData;
import com.ixsanex.sdk.model.DailyActivity;
import com.ixsanex.sdk.model.DeploymentType;
import com.ixsanex.sdk.model.ErrorInfo;
import com.ixsanex.sdk.model.GeneralResponse;
import com.ixsanex.sdk.model.WeightData;
import com.ixsanex.sdk.service.ApiClient;
import com.ixsanex.sdk.service.BandSyncClient;
import com.ixsanex.sdk.utils.DateUtils2;
import com.ixsanex.sdk.utils.ErrorFactory;
import com.ixsanex.sdk.utils.JsonUtils;
import com.ixsanex.sdk.utils.Logger;
import com.ixsanex.sdk.utils.SessionStore;
import com.ixsanex.sdk.utils.SettingsStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IxsanexManager {
	/**
	 * Shared with LoginDialogRunnable, which logs through it when the login dialog cannot be
	 * built.
	 */
	public static Logger logger = Logger.getInstance();    
    /**
     * Kept so loadDeveloperSettings can tell the server whether this is a PRODUCTION deployment.
     */
    public DeploymentType deploymentType;

    /**
     * MessageFormat in LoginDialogRunnable fills {0} with the client ID and {1} with the language
     * from getSettings. These initial values are kept by the no-argument constructor and by any
     * deployment type other than DEVELOPMENT or PRODUCTION.
     */
    public String loginUrlTemplate = "https://sandbox.wellband.example/wellband/ExternalLogin?clientID={0}&locale={1}";
    public String serverUrl = "https://sandbox.wellband.example/wellband/ext";
    /**
     * Created lazily by showProgressDialog and set back to null by hideProgressDialog, so at most
     * one is held at a time.
     */
    public ProgressDialog progressDialog;

    public Application application;

    /**
     * Replaced by every call to initialize, and getInstance hands it out only while its
     * initialized flag is true.
     */
    public static IxsanexManager instance;

    public AuthData authData;

    public IxsanexSetting settings;

    /**
     * Volatile, so a write made by initialize is visible to getInstance on other threads.
     */
    public volatile boolean initialized;

    /**
     * Written by LoginDialogRunnable.run and dismissed by its close button, redirect handler and
     * error handler, so only the most recently built login dialog is reachable here.
     */
    public AlertDialog authDialog;

    /**
     * Returns the base URL chosen by the constructor from the deployment type, or the band cloud
     * that the setting ixsanex.server.url (a system property) names, when set.
     */
    public String getServerUrlAPI(){
        // The property is read on every call, so setting it later redirects later requests. When
        // it is unset, a PRODUCTION manager returns the serverUrl the constructor picked for
        // PRODUCTION.
        return System.getProperty("ixsanex.server.url", serverUrl);
    }

    /**
     * Returns the login page's template: that of the band cloud that the setting names, when set,
     * else the one chosen by the constructor.
     */
    public String getLoginUrlTemplate() {
        String server = System.getProperty("ixsanex.server.url");
        // With the property set to a base S, the result is S followed by the ExternalLogin path
        // and the same two placeholders, so LoginDialogRunnable fills it exactly like the built-in
        // templates.
        return server == null ? loginUrlTemplate : server + "/ExternalLogin?clientID={0}&locale={1}";
    }

    /**
     * Creates a manager for the given deployment
     *
     * @param deploymentType
     * @param authData
     */
    public IxsanexManager(DeploymentType deploymentType, AuthData authData) {
        this.deploymentType = deploymentType;
        this.authData = authData;
        // Only DEVELOPMENT and PRODUCTION change the endpoints, and other values keep the field
        // initialisers. A null deploymentType makes the switch throw NullPointerException.
        switch (deploymentType){
            case DEVELOPMENT:
                loginUrlTemplate = "https://sandbox.wellband.example/wellband/ExternalLogin?clientID={0}&locale={1}";
                serverUrl = "https://sandbox.wellband.example/wellband/ext";
                break;
            case PRODUCTION:
                loginUrlTemplate = "https://live.wellband.example/ExternalLogin?clientID={0}&locale={1}";
                serverUrl = "https://live.wellband.example/ext";
                break;
            default:
                break;
        }
    }

    public IxsanexManager() {
    }

    /**
     * Get the application of Ixsanex Manager
     *
     * @return application
     */
    public Application getApplication(){
        return application;
    }

    /**
     * Get the IxsanexManager instance
     *
     * @return active ixsanex manager instance
     */
    public static IxsanexManager getInstance() {
        // Throws both before initialize has run and when the flag is false, so a manager that only
        // went through a constructor is never returned.
        if (instance == null || !instance.initialized) {
            throw new UnInitializedExeception();
        }
        return instance;
    }

    /**
     * Initialize the ixsanex sdk
     *
     * @param deploymentType target deploymentType (PRODUCTION/DEVELOPMENT)
     * @param authData       app authentication data
     */
    public static void initialize(DeploymentType deploymentType, AuthData authData, Application application) {
        // The fields are set before getInstance is called below, and in the other order that call
        // would throw.
        instance = new IxsanexManager(deploymentType, authData);
        instance.initialized = true;
        instance.application = application;
        // Both listener methods are empty, so initialize returns at once and neither outcome is
        // reported. On success the settings land in SettingsStore and later calls skip their own
        // loading step. On failure each later call loads them again.
        getInstance().loadDeveloperSettings(new InitListener() {
            @Override
            public void onInitialized() {
                
            }

            @Override
            public void onInitFailed(ErrorInfo errorInfo) {
                
            }
        });
    }

    /**
     * Authorize Current Account
     *
     * @param loginCallback loginCallback Client should implement all login callback methods.
     * @throws MissingAttributeException thrown when activity or loginCallback is missing
     */
    public void authorize(LoginCallback loginCallback,
                          Activity activity) throws MissingAttributeException {
        // Both arguments are required. A finishing activity is not treated as an error: nothing is
        // shown and no callback fires.
        if (activity == null || loginCallback == null)
            throw new MissingAttributeException("parameter cannot be null");

        showLoginDialog(activity, loginCallback);
    }

    /**
     * Device type definition
     *
     */

    public enum IxsanexDeviceType {
        /**
         * getDevices sets Tracker or Scale on each device from the fields it carries.
         */
        Tracker,
        Scale,
        All
    }
    
    /**
     * Show login dialog
     */
    private void showLoginDialog(final Activity activity, final LoginCallback callback) {
        // Building the dialog touches views, so it is posted to the UI thread. When the activity
        // is finishing, nothing is posted and the callback is never called.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new LoginDialogRunnable(this, activity, callback));
        }
    }

    /**
     * Show a message dialog with a single cancel button
     */
    void showAlertDialog(Activity activity, String title, String message) {
        if (activity == null) {
            return;
        }
        // The only button uses the platform cancel label and its listener does nothing, so
        // pressing it just closes the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Check authorization to server
     *
     * @param callback
     */
    public void checkAuthorization(final CheckAuthorizeCallback callback) {
    	logger.log("checkAuthorization method called");
    	// Without developer settings, loading them comes first. onInitialized re-enters this
    	// method, which then finds the settings stored by loadDeveloperSettings and goes on to the
    	// server check. A failed load is reported as an authorization failure.
    	if(SettingsStore.getInstance().getDeveloperSettings() == null){
        	loadDeveloperSettings(new InitListener() {

				@Override
				public void onInitialized() {
					checkAuthorization(callback);
				}

				@Override
				public void onInitFailed(ErrorInfo errorInfo) {
					callback.onAuthorizationFailed(errorInfo);
				}
			});
        }else{
        	// Sends the stored session. Status code 0 means authorized, ErrorFactory maps any
        	// other code, and a null reply becomes noResponseError.
        	ApiClient.getInstance().checkAuthorization(SessionStore.getInstance().getSession(), new BaseCallback() {
                @Override
                public void onRequestFailed(ErrorInfo errorInfo) {
                    callback.onAuthorizationFailed(errorInfo);
                }
                
                @Override
                public void onRequestSuccess(GeneralResponse response) {
                    if (response != null) {
                        if (response.getStatus().getCode().equals(0)) {
                            callback.onAuthorizationSuccess();
                        } else {
                            callback.onAuthorizationFailed(ErrorFactory.getInstance().fromStatus(response.getStatus()));
                        }
                    } else {
                        callback.onAuthorizationFailed(ErrorFactory.getInstance().noResponseError());
                    }
                }
            });
        }
    }

    /**
     * Load developer settings
     */
    private void loadDeveloperSettings(final InitListener listener) {        
        logger.log("getDeveloperSettings method called");
        // equals is called on deploymentType, so it must be set before this runs. The boolean
        // tells ApiClient whether the deployment is PRODUCTION.
        ApiClient.getInstance().requestDeveloperSettings(authData, deploymentType.equals(DeploymentType.PRODUCTION), new BaseCallback() {
            @Override
            public void onRequestFailed(ErrorInfo errorInfo) {
                listener.onInitFailed(errorInfo);
            }

            @Override
            public void onRequestSuccess(GeneralResponse response) {
                if (response != null) {
                    if (response.getStatus().getCode().equals(0)) {
                        DeveloperSettings developerSettings = response.getDeveloperSettings();
                        
                        // When the status is success but no settings are returned, this is
                        // reported as no response.
                        if(developerSettings != null){
                            // The settings are kept in memory through SettingsStore, which the
                            // data methods check, and also as JSON in SessionStore.
                            SettingsStore.getInstance().setDeveloperSettings(developerSettings);

                            SessionStore.getInstance().setDeveloperSettingsJson(JsonUtils.getInstance().toJson(developerSettings));

                            /**
                             * For first setup we save the default setting
                             */
                            if(SessionStore.getInstance().getSettingsJson() == null){
                                // getSettings later parses this JSON into IxsanexSetting. An
                                // existing value, such as one saved by an earlier load, is never
                                // overwritten here.
                                SessionStore.getInstance().setSettingsJson(JsonUtils.getInstance().toJson(developerSettings.getGeneralSettings()));
                            }
                            // onInitialized is reached only after the settings are stored, which
                            // lets the retrying callers take their else branch on re-entry.
                            listener.onInitialized();                            
                        } else {
                            listener.onInitFailed(ErrorFactory.getInstance().noResponseError());
                        }
                    } else {
                        listener.onInitFailed(ErrorFactory.getInstance().fromStatus(response.getStatus()));
                    }
                } else {
                    listener.onInitFailed(ErrorFactory.getInstance().noResponseError());
                }
            }
        });
    }

    /**
     * Logout current logged in account
     *
     * @param callback callback to listen the result
     */
    public void logout(final LogoutCallback callback) {
        // Logout goes to the server with the stored session, without the developer-settings check
        // the data methods make first.
        ApiClient.getInstance().logout(SessionStore.getInstance().getSession(), new BaseCallback() {
            @Override
            public void onRequestFailed(ErrorInfo errorInfo) {
                callback.onLogoutFailed(errorInfo);
            }

            @Override
            public void onRequestSuccess(GeneralResponse response) {
                if (response != null) {
                    if (response.getStatus().getCode().equals(0)) {
                        callback.onLogoutSuccess();
                    } else {
                        callback.onLogoutFailed(ErrorFactory.getInstance().fromStatus(response.getStatus()));
                    }
                } else {
                    callback.onLogoutFailed(ErrorFactory.getInstance().noResponseError());
                }
            }
        });
    }

    /**
     * Get all available devices on server for current user
     *
     * @param callback  IxsanexDeviceRequest callback
     * @param deviceType Tracker/Scale
    */
    public void getDevices(final IxsanexDeviceType deviceType, final DeviceCallback callback) {
    	if(SettingsStore.getInstance().getDeveloperSettings() == null){
    		loadDeveloperSettings(new InitListener() {

				@Override
				public void onInitialized() {
					getDevices(deviceType, callback);					
				}

				@Override
				public void onInitFailed(ErrorInfo errorInfo) {
					callback.onFailed(errorInfo);					
				}
			});    		
    	}else{
	        // On a 0 status the device list is normalised in place before it is returned.
	        ApiClient.getInstance().getDevices(SessionStore.getInstance().getSession(), deviceType, new BaseCallback() {

				@Override
				public void onRequestFailed(ErrorInfo errorInfo) {
					callback.onFailed(errorInfo);
				}

				@Override
				public void onRequestSuccess(GeneralResponse response) {
					if (response != null) {
						if (response.getStatus().getCode().equals(0)) {
							// Example: a device with macAddress M and version V comes out with
							// deviceId M, type Scale, firmwareVersion V, and macAddress and
							// version null. A device with only deviceId D keeps D and becomes
							// Tracker. A device with neither keeps the type it arrived with. The
							// loop needs a non-null list on status 0.
							for (IxsanexDevice device : response.getIxsanexDevices()) {
								if(device.getMacAddress() != null){
									device.setDeviceId(device.getMacAddress());
									device.setIxsanexDeviceType(IxsanexDeviceType.Scale);
									device.setMacAddress(null);
									device.setFirmwareVersion(device.getVersion());
									device.setVersion(null);
								}else if(device.getDeviceId() != null){
									device.setIxsanexDeviceType(IxsanexDeviceType.Tracker);
								}
							}
							callback.onSuccess(response.getIxsanexDevices());
						} else {
							callback.onFailed(ErrorFactory.getInstance().fromStatus(response.getStatus()));
						}
					} else {
						callback.onFailed(ErrorFactory.getInstance().noResponseError());
					}
				}
			});
    	}
    }

    /**
     * Get activity history from server
     *
     * @param startDate date that you want to get data start
     * @param endDate   date that you want to get data end
     * @param callback  ActivityHistoryCallback to listen the result
     */
    public void getActivityHistory(final String startDate, final String endDate, final ActivityHistoryCallback callback) {
    	if(SettingsStore.getInstance().getDeveloperSettings() == null){
    		loadDeveloperSettings(new InitListener() {

				@Override
				public void onInitialized() {
					getActivityHistory(startDate, endDate, callback);					
				}

				@Override
				public void onInitFailed(ErrorInfo errorInfo) {
					callback.onFailed(errorInfo);					
				}
			});    		
    	}else{
    		// When trackers must be read directly, the user's tracker list is fetched first.
    		// Otherwise history comes straight from the server.
    		if(SettingsStore.getInstance().getDeveloperSettings().getTrackerSettings().getNeedToSyncWithDevice()){
    			ApiClient.getInstance().getDevices(SessionStore.getInstance().getSession(), IxsanexDeviceType.Tracker, new BaseCallback() {

    				@Override
    				public void onRequestFailed(ErrorInfo errorInfo) {
    					callback.onFailed(errorInfo);					
    				}

    				@Override
    				public void onRequestSuccess(GeneralResponse response) {
    					if (response != null) {
        					// Check if the user has tracker
        					if (response.getStatus().getCode().equals(0) && response.getIxsanexDevices() != null) {
        						if(response.getIxsanexDevices().size() > 0){
    								// Only the first tracker in the list is synced, even when the
    								// user has several.
    								syncActivityFromDevice(startDate, endDate, response, callback);
        						}else{
        							// A zero-length list is reported with code 104 rather than
        							// falling back to the server.
        							callback.onFailed(new ErrorInfo(String.valueOf(104),
                                            "You don't have any tracker right now!"));
        						}
        					}else{
        						callback.onFailed(ErrorFactory.getInstance().fromStatus(response.getStatus()));
        					}
        				} else {
        					callback.onFailed(ErrorFactory.getInstance().noResponseError());
        				}
    				}
    			});
    		}else{
    			// This path neither touches the band nor uploads anything. It only reads what the
    			// server already holds.
    			requestActivityHistory(startDate, endDate, callback);
    		}
    	}
    }
    
    /**
     * Returns the server's FitnessDataSyncs for the range. It is also the fallback when a tracker
     * sync fails and continueIfSyncFailed is set.
     */
    private void requestActivityHistory(String startDate, String endDate, final ActivityHistoryCallback callback){
    	ApiClient.getInstance().getActivityHistory(SessionStore.getInstance().getSession(), startDate, endDate, new BaseCallback() {
            @Override
            public void onRequestFailed(ErrorInfo errorInfo) {
                callback.onFailed(errorInfo);
            }

            @Override
            public void onRequestSuccess(GeneralResponse response) {
                if (response != null) {
                    if (response.getStatus().getCode().equals(0)) {
                        callback.onSuccess(response.getFitnessDataSyncs());
                    } else {
                        callback.onFailed(ErrorFactory.getInstance().fromStatus(response.getStatus()));
                    }
                } else {
                    callback.onFailed(ErrorFactory.getInstance().noResponseError());
                }
            }
        });
    }
    
    private void syncActivityFromDevice(final String startDate, final String endDate, final GeneralResponse response, final ActivityHistoryCallback callback){
    	// The first device's deviceId addresses the band, which is always synced as the JStyle
    	// band type.
    	BandSyncClient.getInstance().syncTracker(BandManager.BAND_TYPE.JStyle,
                response.getIxsanexDevices().get(0).getDeviceId(), 
        		new DataSyncListener() {
	                
        			@Override
	                public void onDataReceived(List<ActivityBandData> lstActivityBandData, List<UserWeightData> lstUserWeightData) {
	                    final List<DailyActivity> lstData = new ArrayList<DailyActivity>();
	    	                    
	                    // needToSyncWithServer picks the branch. With it, every record received is
	                    // uploaded and the server's reply is returned. Without it, only records
	                    // inside the requested dates are returned, built locally.
	                    boolean isNeedToSave = SettingsStore.getInstance().getDeveloperSettings().getTrackerSettings().getNeedToSyncWithServer();
	    					    
                        if(isNeedToSave){
        	                for (ActivityBandData activity : lstActivityBandData) {
        	                    DailyActivity dailyActivity = new DailyActivity();
        	                    dailyActivity.setSteps(activity.getSteps());
        	                    dailyActivity.setActiveTime(activity.getActiveTime());
        	                    // The date is rebuilt as year-month-day with two-digit month and
        	                    // day, so year Y, month 3 and day 7 give Y-03-07.
        	                    dailyActivity.setDate(activity.getYear() + "-" + DateUtils2.formatTwoDigits(activity.getMonth()) + "-" + DateUtils2.formatTwoDigits(activity.getDay()));
        	                    // The band reports calories and distance scaled by 100. Calories
        	                    // use integer division when the getter returns an integral type,
        	                    // while distance is a float, so a raw value of 1234
        	                    // gives 12.34.
        	                    dailyActivity.setCalories(activity.getCalories()/100);
        	                    dailyActivity.setDistance(activity.getDistance()/100);
        	                    
        	                    // Add Ixsanex Device's Token for DailyActivity object
        	                    dailyActivity.setStepsTrackerToken(response.getIxsanexDevices().get(0).getDeviceId());
        	                    lstData.add(dailyActivity);
        	                }
    	                	// The whole list is sent together with the original range, since this
    	                	// branch applies no date filter.
    	                	saveActivityHistory(startDate, endDate, lstData, callback); 
                        }else{
            	        	for (ActivityBandData activity : lstActivityBandData) {
            	        		// Unlike the upload branch, this one filters with isInRange and
            	        		// leaves the tracker token unset.
            	        		if(DateUtils2.getInstance().isInRange(activity.getDate(), startDate, endDate, true)){
            	        			DailyActivity dailyActivity = new DailyActivity();
        	        				dailyActivity.setSteps(activity.getSteps());
        		                    dailyActivity.setActiveTime(activity.getActiveTime());
        		                    dailyActivity.setDate(activity.getYear() + "-" + DateUtils2.formatTwoDigits(activity.getMonth()) + "-" + DateUtils2.formatTwoDigits(activity.getDay()));
        		                    dailyActivity.setCalories(activity.getCalories()/100);
        		                    dailyActivity.setDistance(activity.getDistance()/100);
        		                    lstData.add(dailyActivity);
            	        		}	    	                        
            	            }
            	            // When no record falls in the range, an empty list is still delivered
            	            // as success.
            	            callback.onSuccess(lstData);
                        }
	                }

	                @Override
	                public void onSyncFailed(ErrorInfo errorInfo) {
	                    // continueIfSyncFailed turns a band failure into a plain server read for
	                    // the same range. Otherwise the band's error goes to the caller unchanged.
	                    if(SettingsStore.getInstance().getDeveloperSettings().getTrackerSettings().getContinueIfSyncFailed()){
							requestActivityHistory(startDate, endDate, callback);
	                	}else{
	                		callback.onFailed(errorInfo);	
	                	}                    
	                }
	    	    });
    }
    
    /**
     * On status 0 the upload time is recorded as the last sync date, and then the server's
     * FitnessDataSyncs, not the uploaded list, are returned.
     */
    private void saveActivityHistory(String startDate, String endDate, List<DailyActivity> lstData, final ActivityHistoryCallback callback){
    	ApiClient.getInstance().saveActivityHistory(SessionStore.getInstance().getSession(),
                startDate, 
        		endDate, 
        		lstData, 
                new BaseCallback() {
	                @Override
	                public void onRequestFailed(ErrorInfo errorInfo) {
	                    callback.onFailed(errorInfo);
	                }
	                
	                @Override
	                public void onRequestSuccess(GeneralResponse response) {
	                    if (response != null) {
	                        if (response.getStatus().getCode().equals(0)) {
	                            SessionStore.getInstance().setLastSyncDate(new Date());
	                            callback.onSuccess(response.getFitnessDataSyncs());
	                        } else {
	                            callback.onFailed(ErrorFactory.getInstance().fromStatus(response.getStatus()));
	                        }
	                    } else {
	                        callback.onFailed(ErrorFactory.getInstance().noResponseError());
	                    }
	                }
	            }
	    );
    }
    
    /**
     * Get weight history form server
     *
     * @param startDate String
     * @param endDate   String
     * @param callback  WeightHistoryCallback to monitor the result
     */
    public void getWeightHistory(final String startDate, final String endDate, final WeightHistoryCallback callback) {
    	if(SettingsStore.getInstance().getDeveloperSettings() == null){
        	loadDeveloperSettings(new InitListener() {

				@Override
				public void onInitialized() {
					getWeightHistory(startDate, endDate, callback);					
				}

				@Override
				public void onInitFailed(ErrorInfo errorInfo) {
					callback.onFailed(errorInfo);					
				}
			});
        } else{
        	// Mirrors getActivityHistory for the scale: the device list comes first when the scale
        	// must be read directly, and server history is used otherwise.
        	if(SettingsStore.getInstance().getDeveloperSettings().getScaleSettings().getNeedToSyncWithDevice()){
        	    ApiClient.getInstance().getDevices(SessionStore.getInstance().getSession(), IxsanexDeviceType.Scale, new BaseCallback() {

    				@Override
    				public void onRequestFailed(ErrorInfo errorInfo) {
    					callback.onFailed(errorInfo);					
    				}

    				@Override
    				public void onRequestSuccess(GeneralResponse response) {
    					if (response != null) {
        					// Check if the user has a scale
        					if (response.getStatus().getCode().equals(0) && response.getIxsanexDevices() != null) {
        						if(response.getIxsanexDevices().size() > 0){
    								syncWeightFromDevice(startDate, endDate, response, callback);
        						}else{
        							// An empty scale list gets the same code 104 as an empty
        							// tracker list.
        							callback.onFailed(new ErrorInfo(String.valueOf(104),
                                            "You don't have any scale right now!"));
        						}
        					}else{
        						callback.onFailed(ErrorFactory.getInstance().fromStatus(response.getStatus()));
        					}
        				} else {
        					callback.onFailed(ErrorFactory.getInstance().noResponseError());
        				}
    				}
    			});
    		}else{
    			requestWeightHistory(startDate, endDate, callback);
    		}
        }
    }
    
    private void requestWeightHistory(String startDate, String endDate, final WeightHistoryCallback callback){
    	// Callers must handle onSuccess(null) as well as a list, because a successful reply may
    	// carry no physicalHistories.
    	ApiClient.getInstance().getWeightHistory(
                SessionStore.getInstance().getSession(),
                startDate,
                endDate, new BaseCallback() {

                    @Override
                    public void onRequestFailed(ErrorInfo errorInfo) {
                        callback.onFailed(errorInfo);
                    }

                    @Override
                    public void onRequestSuccess(GeneralResponse response) {
                        if (response != null) {
                            if (response.getStatus().getCode().equals(0)) {
                                if(response.getPhysicalHistories() != null) {
                                    for (WeightData data : response.getPhysicalHistories()) {
                                        data.setBmi(data.getMetabolism());
                                        data.setMetabolism(0.0);
                                    }
                                    callback.onSuccess(response.getPhysicalHistories());
                                }
                                else {
                                    // Successful status without data: report no data rather than an error
                                    callback.onSuccess(null);
                                }
                            } else {
                                callback.onFailed(ErrorFactory.getInstance().fromStatus(response.getStatus()));
                            }
                        } else {
                            callback.onFailed(ErrorFactory.getInstance().noResponseError());
                        }
                    }
                }
        );
    }


    private void syncWeightFromDevice(final String startDate, final String endDate, final GeneralResponse response, final WeightHistoryCallback callback){

        // Reads the first scale and the first sense user on it. A scale with no sense users is
        // reported with error code 104, like a user with no scale.
        if (response.getIxsanexDevices().get(0).getSenseUsers() == null || response.getIxsanexDevices().get(0).getSenseUsers().isEmpty()) {
            callback.onFailed(new ErrorInfo(String.valueOf(104), "You don't have any user on your scale right now!"));
            return;
        }
        // These devices come straight from ApiClient rather than through getDevices, so macAddress
        // has not been moved into deviceId and is still available. The scale is addressed by the
        // first device's MAC address, password and product code. The first sense user supplies the
        // height and account ID.
        BandSyncClient.getInstance().syncScale(
                BandManager.BAND_TYPE.JSCALE,
                response.getIxsanexDevices().get(0).getMacAddress(),
                response.getIxsanexDevices().get(0).getPassword(),
                response.getIxsanexDevices().get(0).getSenseUsers().get(0).getHeight(),
                response.getIxsanexDevices().get(0).getProductCode(),
                response.getIxsanexDevices().get(0).getSenseUsers().get(0).getAccountID(),
                new DataSyncListener() {

                    @Override
                    public void onSyncFailed(ErrorInfo errorInfo) {
                        // As for the tracker, continueIfSyncFailed falls back to the stored server
                        // history for the same range.
                        if (SettingsStore.getInstance().getDeveloperSettings().getScaleSettings().getContinueIfSyncFailed()) {
                            requestWeightHistory(startDate, endDate, callback);
                        } else {
                            callback.onFailed(errorInfo);
                        }
                    }

                    @Override
                    public void onDataReceived(List<ActivityBandData> activityData, List<UserWeightData> weightData) {
                        boolean isNeedToSave = SettingsStore.getInstance().getDeveloperSettings().getScaleSettings().getNeedToSyncWithServer();
                        // Get Weight data. If needed, save the received data to server. If not, show it directly to user
                        if (isNeedToSave) {
                            // Every received weight record is uploaded without the date filter.
                            // The activity list passed alongside is not used for a scale.
                            saveWeightHistory(startDate, endDate, weightData, callback);
                        } else {
                            // The cached weight data is cleared before the local list is built,
                            // just as saveWeightHistory clears it after a successful upload.
                            SessionStore.getInstance().setCachedWeightData(null);
                            List<WeightData> lstWeight = new ArrayList<WeightData>();
                            for (UserWeightData w : weightData) {
                                // Records outside the range are dropped. The last isInRange
                                // argument is false here, while the tracker branch passes true.
                                if (DateUtils2.getInstance().isInRange(w.getDate(), startDate, endDate, false)) {
                                    WeightData weight = new WeightData();
                                    weight.setMuscleMass(w.getMuscleMass());

                                    weight.setBmi(w.getMetabolism());

                                    weight.setBodyFat(w.getBodyFat());
                                    weight.setBodyWater(w.getBodyWater());
                                    weight.setBoneMass(w.getBoneMass());
                                    weight.setDateTime(w.getDate());
                                    weight.setWeight(w.getWeight());
                                    lstWeight.add(weight);
                                }
                            }
                            // The list is built fresh from the band data and may be empty.
                            callback.onSuccess(lstWeight);
                        }
                    }
                }
        );
    }

    private void saveWeightHistory(String startDate, String endDate, List<UserWeightData> lstData,
                                   final WeightHistoryCallback callback) {

        ApiClient.getInstance().saveWeightHistory(SessionStore.getInstance().getSession(),
                startDate,
                endDate, lstData, new BaseCallback() {

                    @Override
                    public void onRequestFailed(ErrorInfo errorInfo) {
                        callback.onFailed(errorInfo);
                    }

                    @Override
                    public void onRequestSuccess(GeneralResponse response) {
                        if (response != null) {
                            if (response.getStatus().getCode().equals(0)) {
                                // After a successful upload the cache is cleared. As in
                                // requestWeightHistory, a reply without physicalHistories reports
                                // no data.
                                SessionStore.getInstance().setCachedWeightData(null);
                                if (response.getPhysicalHistories() != null) {
                                    for (WeightData data : response.getPhysicalHistories()) {
                                        data.setBmi(data.getMetabolism());
                                        data.setMetabolism(0.0);
                                    }
                                }
                                callback.onSuccess(response.getPhysicalHistories());
                            } else {
                                callback.onFailed(ErrorFactory.getInstance().fromStatus(response.getStatus()));
                            }
                        } else {
                            callback.onFailed(ErrorFactory.getInstance().noResponseError());
                        }
                    }
                }
        );
    }

    /**
     * Get sleep duration from server
     *
     * @param startDate date that you want to get data start
     * @param endDate   date that you want to get data end
     * @param callback  SleepDurationHistoryCallback to listen the result
     */
    public void getSleepDuration(final String startDate, final String endDate, final SleepDurationHistoryCallback callback) {
    	if(SettingsStore.getInstance().getDeveloperSettings() == null){
    		loadDeveloperSettings(new InitListener() {

				@Override
				public void onInitialized() {
					getSleepDuration(startDate, endDate, callback);					
				}

				@Override
				public void onInitFailed(ErrorInfo errorInfo) {
					callback.onFailed(errorInfo);					
				}
			});    		
    	}else{
    		// Sleep data always comes from the server. The tracker and scale device settings play
    		// no part here.
    		ApiClient.getInstance().getSleepDuration(SessionStore.getInstance().getSession(),
                    startDate,
                    endDate, new BaseCallback() {

    					@Override
    					public void onRequestFailed(ErrorInfo errorInfo) {
    						callback.onFailed(errorInfo);
    					}

    					@Override
    					public void onRequestSuccess(GeneralResponse response) {
    						 if (response != null) {
    	                            if (response.getStatus().getCode().equals(0)) {
    	                                callback.onSuccess(response.getSleepDataSyncs());
    	                            } else {
    	                                callback.onFailed(ErrorFactory.getInstance().fromStatus(response.getStatus()));
    	                            }
    	                        } else {
    	                            callback.onFailed(ErrorFactory.getInstance().noResponseError());
    	                        }
    					}
    				}
    		);
    	}
    }

    public void showProgressDialog(Activity activity) {
        if (activity != null) {
            // A dialog is created for the activity passed in and reused until it is hidden.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Authorizing...");
            }
            progressDialog.show();
        }
    }

    /**
     * Nothing happens when activity is null, even if a dialog is showing, and the activity is not
     * otherwise used.
     */
    public void hideProgressDialog(Activity activity) {
        if (progressDialog != null && activity != null) {
            progressDialog.dismiss();
            // The next show builds a new dialog for its own activity, and this one's is released.
            progressDialog = null;
        }
    }

    public IxsanexSetting getSettings() {
        // The stored JSON is parsed again on every call, so a later change to it is picked up, and
        // the result is also kept in the settings field. Without saved JSON, a fresh
        // IxsanexSetting built from the ConstUtils defaults is returned, and nothing is written
        // back to the session.
        if(SessionStore.getInstance().getSettingsJson() != null){
            settings = JsonUtils.getInstance().fromJson(SessionStore.getInstance().getSettingsJson(),IxsanexSetting.class);
        }else {
            settings = new IxsanexSetting(ConstUtils.DEFAULT_WEIGHT, ConstUtils.DEFAULT_LANGUAGE);
        }
        return settings;
    }
}
