package mappen.android.juxtalab.com.mappen.services;

import com.android.volley.VolleyError;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.models.response.GetPossibleContactsResponse;
import mappen.android.juxtalab.com.mappen.util.GetContacts;

/**
 * Runs contact sync jobs chosen by the job tag.
 */
public class JobDispatcherService extends JobService {

    public static final String SYNC_UP_DEVICE_CONTACTS = "sync_up_contacts";
    public static final String SYNC_DOWN_CONTACTS = "sync_down_contacts";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The SYNC_UP case has no break, so it also runs syncDown after starting the upload.
        switch (jobParameters.getTag()) {
            case SYNC_UP_DEVICE_CONTACTS: {
                GetContacts getContacts = new GetContacts(null);
                getContacts.execute();
            }
            case SYNC_DOWN_CONTACTS: {
                syncDown(jobParameters);
            }
        }
        // Returning true keeps the job running until syncDown's fetch and writes call jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a stopped job is not rescheduled.
        return false;
    }

    /**
     * Fetches possible contacts from the server; errors are ignored, so a failed fetch changes
     * nothing locally and only ends the job.
     */
    private void syncDown(final JobParameters jobParameters) {
        ManagerFactory.getSharedContext().getNetworkApiManager().possibleContacts(null, false, new JLResponseManagerListener<GetPossibleContactsResponse>() {
            @Override
            public void onResponse(GetPossibleContactsResponse data) {
                updateContacts(data, jobParameters);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                jobFinished(jobParameters, false);
            }

            @Override
            public GetPossibleContactsResponse parseResponse(String data) {
                return MappenContextWrapper.readValue(data, GetPossibleContactsResponse.class);
            }
        });
    }

    /**
     * Stores each contact on a new thread so database writes stay off the calling thread, then ends
     * the job. A null response or a null list writes nothing.
     */
    private void updateContacts(final GetPossibleContactsResponse data, final JobParameters jobParameters) {
        if (data != null && data.contacts != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < data.contacts.size(); i++) {
                        ManagerFactory.getSharedContext().getPossibleContactManager().insertOrUpdatePossibleContact(data.contacts.get(i));

                    }
                    jobFinished(jobParameters, false);
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        } else {
            jobFinished(jobParameters, false);
        }
    }
}
