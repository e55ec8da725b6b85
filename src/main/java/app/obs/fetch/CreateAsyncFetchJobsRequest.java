package app.obs.fetch;

import x1.w_2;

/**
 * Parameters for creating an asynchronous fetch job. Unassigned string fields stay null.
 */
public class CreateAsyncFetchJobsRequest
{
    @w_2("url")
    public String url;
    
    @w_2("bucket")
    public String bucket;
    
    @w_2("host")
    public String host;
    
    @w_2("key")
    public String key;
    
    @w_2("md5")
    public String md5;
    
    @w_2("callbackurl")
    public String callbackUrl;
    
    @w_2("callbackbody")
    public String callbackBody;
    
    @w_2("callbackbodytype")
    public String callbackBodyType;
    
    @w_2("callbackhost")
    public String callbackHost;
    
    @w_2("file_type")
    public String fileType;

    /**
     * Primitive, so an unassigned value is false rather than null.
     */
    @w_2("ignore_same_key")
    public boolean ignoreSameKey;
    
    public String getBucket()
    {
        return bucket;
    }
    
    public String getCallbackBody()
    {
        return callbackBody;
    }
    
    public String getCallbackUrl()
    {
        return callbackUrl;
    }
    
    public String getKey()
    {
        return key;
    }
    
    public String getUrl()
    {
        return url;
    }

    @Override
    public String toString()
    {
        // Every field goes into the output, the callback body and md5 among them.
        return "CreateAsyncFetchJobsRequest [url=" + url + ", bucket=" + bucket + ", host=" + host + ", key=" + key + ", md5=" + md5 + ", callBackUrl="
            + callbackUrl + ", callBackBody=" + callbackBody + ", callBackBodyType=" + callbackBodyType + ", callBackHost=" + callbackHost + ", fileType=" + fileType
            + ", ignoreSameKey=" + ignoreSameKey + "]";
    }
}
