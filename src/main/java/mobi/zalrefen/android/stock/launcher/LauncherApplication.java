/*
 * Application class that installs a crash handler and starts ACRA crash reporting. The constructor
 * saves the previous default handler and installs its own, which logs and ends the process.
 * attachBaseContext builds the ACRA configuration in code, falling back to the annotation values
 * if that fails. onCreate registers the database helper before the superclass setup, and
 * onTerminate releases it.
 */
package mobi.zalrefen.android.stock.launcher;

import android.content.Context;

import com.meldaro.kidsshell.ConfigApplication;
import com.meldaro.kidsshell.database.HelperFactory;
import com.meldaro.kidsshell.utilities.AppUtils;
import com.meldaro.kidsshell.utilities.L;
import com.meldaro.kidsshell.utilities.NoAcraLog;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

// Set up ACRA
@ReportsCrashes(
                httpMethod = HttpSender.Method.PUT,
                reportType = HttpSender.Type.JSON,
                formUri = "https://crash-reports.example:5984/acra-kidsshell/_design/acra-storage/_update/report",
                formUriBasicAuthLogin = "REPORTER_LOGIN",
                formUriBasicAuthPassword = "REPORTER_PASSWORD"
                )
public class LauncherApplication extends ConfigApplication {

    /**
     * Default handler saved in the constructor, before this class replaces it.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    // handler listener
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
        new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Log the exception, then terminate the process
                AppUtils.e(ex);
                // Ends the process with exit status 2 right after logging.
                System.exit(2);

                defaultUEH.uncaughtException(thread, ex);
            }
        };

    public LauncherApplication() {
        super();

        // setup handler for uncaught exception
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // Runs when the instance is constructed, so it is installed before attachBaseContext sets
        // up ACRA.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
    }

    @Override
    public void onCreate() {
        // Registered before super.onCreate so the helper exists during the superclass setup.
        HelperFactory.setHelper(getApplicationContext());
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            final ACRAConfiguration config = new ConfigurationBuilder(this)
                    .setHttpMethod(HttpSender.Method.PUT)
                    .setReportType(HttpSender.Type.JSON)
                    .setFormUri("https://crash-reports.example:5984/acra-kidsshell/_design/acra-storage/_update/report")
                    .setFormUriBasicAuthLogin("REPORTER_LOGIN")
                    .setFormUriBasicAuthPassword("REPORTER_PASSWORD")
                    .build();
            // NoAcraLog replaces ACRA's own logger.
            ACRA.setLog(new NoAcraLog());
            ACRA.init(this, config);
        } catch (Exception | NoClassDefFoundError e) {
            L.e(e);
            // Without a config argument, ACRA reads the @ReportsCrashes annotation on this class.
            ACRA.init(this);
        }
    }

    @Override
    public void onTerminate() {
        // Released before the superclass tears down.
        HelperFactory.releaseHelper();
        super.onTerminate();
    }
}
