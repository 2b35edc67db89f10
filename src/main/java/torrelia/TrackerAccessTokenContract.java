package torrelia;

/**
 * Callbacks of GetAccessTokenAsyncTask, one for each shape of token reply.
 */
public interface TrackerAccessTokenContract {

    /**
     * Also used for Runkeeper, whose reply holds only the access token.
     */
    interface OnAccessTokenSuccessMisfit {
        void onAccessTokenFetchSuccess(String accessToken, String trackerName);
    }

    interface OnAccessTokenSuccessFitbit {
        void onAccessTokenFetchSuccess(String accessToken, String trackerName, String refreshToken, String userId);
    }

    interface OnAccessTokenSuccessStrava {
        void onAccessTokenFetchSuccess(String accessToken, String refreshToken, String expiresAt, String trackerName);
    }

    interface OnAccessTokenSuccessPolar {
        void onAccessTokenFetchSuccess(String accessToken, String trackerName, String expiresIn, String userId);
    }
}
