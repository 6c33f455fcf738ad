package me.imid.fuubo.type.weibo;

import java.io.Serializable;

/**
 * Changing serialVersionUID makes previously serialized keys unreadable. Fields stay null when the
 * no-argument constructor is used.
 */
public class ApiKey implements Serializable {
    private static final long serialVersionUID = 294621677925795879L;
    private String alias;
    private String key;
    public String secret;

    public ApiKey() {
    }

    public ApiKey(String alias, String key, String secret) {
        this.alias = alias;
        this.key = key;
        this.secret = secret;
    }

    /**
     * @return the secret
     */
    public String getSecret() {
        return secret;
    }

    /**
     * @return the alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @param mAlias the mAlias to set
     */
    public void setAlias(String mAlias) {
        this.alias = mAlias;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param mKey the mKey to set
     */
    public void setKey(String mKey) {
        this.key = mKey;
    }

}
