package app.obs.fetch;

import x1.w_2;

/**
 * Fetch entry of an extension policy result. Both fields stay null until assigned.
 */
public class FetchBean
{
    @w_2("status")
    public String status;
    
    @w_2("agency")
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
        return "FetchBean [status=" + status + ", agency=" + agency + "]";
    }
}
