package app.obs.fetch;

import com.obs.services.model.HeaderResponse;

import x1.w_2;

public class ExtensionPolicyResult extends HeaderResponse
{
    /**
     * Each bean is created up front so toString can call its getters without null checks.
     * Assigning null to any of these fields would make toString throw.
     */
    @w_2("fetch")
    public FetchBean fetch = new FetchBean();
    
    @w_2("transcode")
    public TranscodeBean transcode = new TranscodeBean();
    
    @w_2("compress")
    public CompressBean compress = new CompressBean();

    @Override
    public String toString()
    {
        return "ExtensionPolicyResult [fetch status=" + fetch.getStatus() + ", fetch agency=" + fetch.getAgency() + ", transcode status=" + transcode.getStatus() + ", transcode agency="
            + transcode.getAgency() + ", compress status=" + compress.getStatus() + ", compress agency=" + compress.getAgency() + "]";
    }
}
