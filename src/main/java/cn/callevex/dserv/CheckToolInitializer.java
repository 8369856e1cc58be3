/*
 * Reads the game and channel ids from the SDK log preferences, stores them in the tool's saved
 * params and its shared instance, then initializes that instance and marks it initialized, and
 * ends by logging and reporting event 21 with the device id and the joined ids.
 */
package cn.callevex.dserv;

import android.content.Context;
import android.content.SharedPreferences;

final class CheckToolInitializer implements Runnable {
    private final Context      context;

    CheckToolInitializer(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Copy the game and channel ids from the SDK log preferences into the tool's params
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(
                "cn_egame_sdk_log", Context.MODE_PRIVATE);
        // A missing key yields "0", so the ids are never null here.
        String gid = sharedPreferences.getString("game_id", "0");
        String cid = sharedPreferences.getString("channel_id", "0");
        CheckTool.saveParams(context, new String[] { "checktool_gid",
                "checktool_cid" }, new String[] { gid, cid });

        CheckTool checktool = CheckTool.getInstance(context);
        checktool.gameId = gid;
        checktool.channelId = cid;

        checktool.init(context);
        checktool.setInitialized(true);

        // For example, gid "12" and cid "7" give "12_7".
        String machine_code = gid + "_"
                + cid;
        CheckTool.log(context, "dserv-init", "m:" + machine_code + " gcid:"
                + CheckTool.getInstance(context).getGcid());

        CheckTool.reportEvent(context, 21, CheckTool.getDeviceId(this.context),
                machine_code);
    }
}
