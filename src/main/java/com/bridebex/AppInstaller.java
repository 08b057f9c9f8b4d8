/*
 * Installs an APK file by one of two paths: a static helper that hands the file to the system's
 * package-archive viewer, and an activity that, when opened with a file URI, streams the file into
 * a PackageInstaller session and commits it. The commit result comes back to this same activity
 * through onNewIntent, tagged with the custom action. There, a pending-user-action status launches
 * the system confirmation screen, while success or failure is only logged. The should_kill flag
 * closes the activity on its second resume, for example when the confirmation screen returns.
 */
package com.bridebex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppInstaller extends Activity implements View.OnClickListener {
    /**
     * Marks the status intent that the session commit sends back, and onNewIntent ignores any
     * intent without it.
     */
    private static final String action = "com.bridebex.Install_APK";
    /**
     * Stays false until the first onResume completes, so the first resume keeps the activity open
     * and any later resume finishes it.
     */
    private boolean should_kill = false;

    public static void installApk(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        // On API 24 and up a FileProvider content URI is used, whose authority must equal the
        // package name, and read access is granted to the receiver. Older versions pass the raw
        // file URI instead.
        if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
            Uri apkUri =
                    FileProvider.getUriForFile(context.getApplicationContext(),
                            context.getPackageName(), file);
            intent.setDataAndType(apkUri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A missing handler or a rejected URI surfaces here as an exception, which is logged and
        // shown as a short toast rather than passed to the caller.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w("failed to install apk", e);
            Toast.makeText(context, "应用安装失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri u = intent.getData();
        should_kill = false;
        // Only file-scheme data starts an install, and an intent with no data leaves the activity
        // open with nothing done.
        if(u!=null && u.getScheme().equals("file")){
            File f = new File(u.getPath());
            try {
                Install(f);
            } catch (IOException e) {
                // A copy failure is printed and swallowed here, after Install has already closed
                // the session without committing it.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: onCreate clears the flag and the first resume sets it, so when the activity
        // resumes after the confirmation screen, it finishes.
        if(should_kill) finish();
        should_kill = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null || !intent.getAction().equals(action)) {
            return;
        }
        int status = intent.getExtras().getInt(PackageInstaller.EXTRA_STATUS);
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION: {
                    Object extra = intent.getExtras().get(Intent.EXTRA_INTENT);
                    if (!(extra instanceof Intent)) {
                        break;
                    }
                    Intent confirmIntent = (Intent) extra;
                    // All URI-grant flags are stripped from the installer-supplied intent so that
                    // launching it passes on none of this app's URI permissions. The next check
                    // refuses to launch it if it resolves to nothing or back into this app.
                    confirmIntent.setFlags(confirmIntent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    ComponentName target = confirmIntent.resolveActivity(getPackageManager());
                    if (target == null || target.getPackageName().equals(getPackageName())) {
                        break;
                    }
                    startActivity(confirmIntent);
                break;
            }
            case PackageInstaller.STATUS_SUCCESS: {
                // app installed successfully
                Log.i("XiaoMing", "应用安装成功");
                break;
            }
            case PackageInstaller.STATUS_FAILURE:
                 Log.i("XiaoMing", "应用安装失败");
                break;
        }
    }

    /**
     * Returns silently below API 30. Otherwise it creates a full-install session, copies the file
     * into it, and commits with a PendingIntent aimed at this activity, so the status arrives in
     * onNewIntent.
     */
    public void Install(File apkFile) throws IOException {
        //判断是否为安卓11版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;

        //获得包管理器实例
        PackageManager packageManager = getPackageManager();
        //获得PackageInstaller实例
        PackageInstaller packageInstaller = packageManager.getPackageInstaller();
        //获得会话参数实例对象，参数是安装的模式,这里指定为完全安装
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        //创建会话，并传入参数注册到PackageInstaller，并返回sessionId
        int sessionId = packageInstaller.createSession(params);
        //通过sessionId获取PackageInstaller.Session对象，得到操作session的权利
        PackageInstaller.Session session = packageInstaller.openSession(sessionId);
        try {
            //添加待安装提交的apk到session中, 复制失败时不提交
            addApkToInstallSession(apkFile, session);
            //提交安装包, 获取安装结果
            Intent intent = new Intent(this, AppInstaller.class);
            intent.setAction(action);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            IntentSender statRecv = pendingIntent.getIntentSender();
            session.commit(statRecv);
        } finally {
            // Runs on both paths, so the session handle is released even when the copy throws and
            // commit is never reached.
            session.close();
        }

    }

    private void addApkToInstallSession(File apk, PackageInstaller.Session session) throws IOException {
        // It's recommended to pass the file size to openWrite(). Otherwise
        // installation may fail if the disk is almost full.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e("xiaoming", "准备为新版安卓设备安装apk...");
            Log.e("xiaoming", "安装包路径： " + apk.getAbsolutePath());
            // The length of -1 means the size is not declared. The file is copied in 16 KB chunks
            // until read returns -1, and both streams are closed before any exception is rethrown.
            try (OutputStream packageInSession = session.openWrite("package", 0, -1); InputStream is = new FileInputStream(apk)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = is.read(buffer)) >= 0) {
                    packageInSession.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("xiaoming", "传输进程出错!");
                throw e;
            }
            Log.e("xiaoming", "数据传输完毕");
        }
    }

    @Override
    public void onClick(View view) {
        // Any click routed to this listener closes the activity.
        finish();
    }
}
