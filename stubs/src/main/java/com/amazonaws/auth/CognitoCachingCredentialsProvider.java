// Stand-in for the AWS Android SDK (Cognito sign-in): the AWS cloud is absent here. An empty
// provider that keeps nothing of the identity pool and region: the stand-in S3 client needs no
// credentials.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }
}
