package app.obs.fetch;

import com.obs.services.model.HeaderResponse;

import x1.w_2;

public class CreateAsyncFetchJobsResult extends HeaderResponse
{
    @w_2("id")
    public String jobId;
    
    /**
     * Primitive int, so a missing value reads as 0.
     */
    @w_2("Wait")
    public int wait;

    @Override
    public String toString()
    {
        return "CreateAsynchFetchJobsResult [id=" + jobId + ", Wait=" + wait + "]";
    }
}
