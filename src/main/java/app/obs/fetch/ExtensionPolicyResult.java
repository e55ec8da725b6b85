/*
 * Groups the fetch, transcode and compress policy entries, each a status and agency pair, on top
 * of HeaderResponse.
 */
package app.obs.fetch;

import com.obs.services.model.HeaderResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ExtensionPolicyResult extends HeaderResponse
{
    /**
     * Each entry starts as an empty bean, so toString can call its getters unless a field is later
     * set to null.
     */
    @JsonProperty("fetch")
    public FetchBean fetch = new FetchBean();
    
    @JsonProperty("transcode")
    public TranscodeBean transcode = new TranscodeBean();
    
    @JsonProperty("compress")
    public CompressBean compress = new CompressBean();

    @Override
    public String toString()
    {
        return "ExtensionPolicyResult [fetch status=" + fetch.getStatus() + ", fetch agency=" + fetch.getAgency() + ", transcode status=" + transcode.getStatus() + ", transcode agency="
            + transcode.getAgency() + ", compress status=" + compress.getStatus() + ", compress agency=" + compress.getAgency() + "]";
    }
}
