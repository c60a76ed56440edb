/*
 * Extends the Unity player activity with helpers that talk to Android and Firebase services and
 * pass results to Unity scripts through UnitySendMessage. One helper reads the install referrer
 * string and another reads the Firebase installation ID, both asynchronously. A restart helper
 * relaunches the activity and kills the current process. GotoEmail opens a mail chooser with the
 * given text as the body. The referrer client is kept in a field so that its own callback can read
 * from it and close it.
 */
package com.garnetor.mergegames.mergeland.free;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {

    /**
     * Set by each GetRefererUrl call and read back inside the callback, so the callback works with
     * whichever client was built most recently.
     */
    InstallReferrerClient referrerClient;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens a new referrer client on each call and ends it once the answer is handled.
     */
    private void GetRefererUrl()
    {
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK is handled, so any other response code skips straight to endConnection
                // and Unity receives no message.
                switch (responseCode) {
                    case InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            // Fetching the details is a remote call and may throw RemoteException;
                            // if it does, the trace is printed and nothing is sent to Unity.
                            ReferrerDetails response = referrerClient.getInstallReferrer();

                            String ReferrerUrl = response.getInstallReferrer();
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();

                            Log.d("Alex ReferrerUrl", ReferrerUrl+"");
                            Log.d("Alex referrerClickTime", referrerClickTime+"");
                            Log.d("Alex appInstallTime", appInstallTime+"");

                            //向unity发送包含信息的消息参数
                            //"Initializer"为gameObject的名字，"OnInstallReferrerSetupFinished"为函数名，ReferrerUrl是要传递的参数
                            UnityPlayer.UnitySendMessage("Initializer", "OnInstallReferrerSetupFinished", ReferrerUrl);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Runs for every response code, so the connection is released once the single
                // setup answer arrives.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    private void GetFirebaseId()
    {
        // getId completes asynchronously; only a successful result reaches Unity, and a failure is
        // logged without notifying the game.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    Log.d("Installations", "Installation ID: " + task.getResult());
                    // The first argument names the target game object and the second names the
                    // method called on it, with the ID as its string argument.
                    UnityPlayer.UnitySendMessage("(singleton) AliceWonderland.GameManager", "OnInstallationIdCallback", task.getResult());
                } else {
                    Log.e("Installations", "Unable to get Installation ID");
                }
            }
        });
    }


    private void RestartApp(){

        // Committing an empty editor forces a synchronous write of this preferences store before
        // the process is killed, and its boolean result is logged.
        Log.i("调试信息", "RestartApp: 000 " + getSharedPreferences("com.garnetor.mergegames.mergeland.free.v2.playerprefs", MODE_PRIVATE).edit().commit());

        Log.i("调试信息", "RestartApp: 000 " + getClass().toString());
        Log.i("调试信息", "RestartApp: 111");
        // getClass targets the runtime class, so a subclass relaunches itself; CLEAR_TOP removes
        // any activities stacked above it.
        Intent mStartActivity = new Intent(this, getClass());
        Log.i("调试信息", "RestartApp: 222");
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Log.i("调试信息", "RestartApp: 333");
        finish();
        startActivity(mStartActivity);
        Log.i("调试信息", "RestartApp: 444");

        // Killing the process ends execution here, so the log after it is not expected to appear.
        android.os.Process.killProcess(android.os.Process.myPid());   //获取PID
        Log.i("调试信息", "RestartApp: 555");
    }


    public void GotoEmail(String content)
    {
        // Subject and body are URI-encoded so spaces, ampersands and newlines stay inside their
        // query values; a null content throws NullPointerException.
        String uriText =
                "mailto:contact@studio.example" +
                        "?subject=" + Uri.encode("AliceMergeland_Android") +
                        "&body=" + Uri.encode(content.toString());

        Uri uri = Uri.parse(uriText);

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(uri);
        startActivity(Intent.createChooser(sendIntent, "Please choose a contact method."));
    }
}
