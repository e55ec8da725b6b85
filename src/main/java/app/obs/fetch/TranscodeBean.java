/*
 * Holds the status and agency values that Jackson maps from a JSON object's "status" and "agency"
 * keys for the transcode policy entry.
 */
package app.obs.fetch;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TranscodeBean
{
    @JsonProperty("status")
    public String status;
    
    @JsonProperty("agency")
    public String agency;
    
    public String getAgency()
    {
        return agency;
    }
    
    public String getStatus()
    {
        return status;
    }
    
    @Override
    public String toString()
    {
        return "TranscodeBean [status=" + status + ", agency=" + agency + "]";
    }
}
