/*
 * An immutable pair of a link URL and a service name, fixed at construction and afterwards only
 * read.
 */
package com.galratix.app.header.entity;

/**
 * ボタンのタグに持たせるリンク先とサービス名
 */
public class TagHolder {

    private final String url;
    private final String serviceName;

    public TagHolder(String url, String serviceName) {
        this.url = url;
        this.serviceName = serviceName;
    }

    public String getUrl() {
        return url;
    }

    public String getServiceName() {
        return serviceName;
    }
}
