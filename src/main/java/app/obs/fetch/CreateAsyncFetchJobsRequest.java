/*
 * Carries the parameters of an asynchronous fetch job, with each field's JSON key fixed by its
 * annotation; for example, callbackUrl maps to "callbackurl" and fileType to "file_type". Only
 * five fields have getters, and toString prints all eleven.
 */
package app.obs.fetch;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateAsyncFetchJobsRequest
{
    @JsonProperty("url")
    public String url;
    
    @JsonProperty("bucket")
    public String bucket;
    
    @JsonProperty("host")
    public String host;
    
    @JsonProperty("key")
    public String key;
    
    @JsonProperty("md5")
    public String md5;
    
    @JsonProperty("callbackurl")
    public String callbackUrl;
    
    @JsonProperty("callbackbody")
    public String callbackBody;
    
    @JsonProperty("callbackbodytype")
    public String callbackBodyType;
    
    @JsonProperty("callbackhost")
    public String callbackHost;
    
    @JsonProperty("file_type")
    public String fileType;

    /**
     * Being a primitive, this flag defaults to false and is never null.
     */
    @JsonProperty("ignore_same_key")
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
        // The labels here use camel-cased names such as "callBackUrl", which differ from the JSON
        // keys.
        return "CreateAsyncFetchJobsRequest [url=" + url + ", bucket=" + bucket + ", host=" + host + ", key=" + key + ", md5=" + md5 + ", callBackUrl="
            + callbackUrl + ", callBackBody=" + callbackBody + ", callBackBodyType=" + callbackBodyType + ", callBackHost=" + callbackHost + ", fileType=" + fileType
            + ", ignoreSameKey=" + ignoreSameKey + "]";
    }
}
