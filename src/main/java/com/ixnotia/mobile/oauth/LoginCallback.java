/*
 * Receives a login attempt's outcome: a token on success, a message on failure, or cancellation.
 */
package com.ixnotia.mobile.oauth;

import com.ixnotia.mobile.model.OAuthToken;

public interface LoginCallback {
    void onSuccess(OAuthSession provider, OAuthToken token);

    void onFailure(OAuthSession provider, String errorMsg);

    void onCancel(OAuthSession provider);
}
