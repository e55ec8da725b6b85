/*
 * Adds the job id and wait value, read from the JSON keys "id" and "Wait", on top of
 * HeaderResponse.
 */
package app.obs.fetch;

import com.obs.services.model.HeaderResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateAsyncFetchJobsResult extends HeaderResponse
{
    @JsonProperty("id")
    public String jobId;
    
    @JsonProperty("Wait")
    public int wait;

    @Override
    public String toString()
    {
        return "CreateAsynchFetchJobsResult [id=" + jobId + ", Wait=" + wait + "]";
    }
}
