/*
 * Names four storage observers (internal, external and two mounted drives), each with a text label
 * that can be read and, because each enum constant is one shared instance, changed app-wide
 * through its setter.
 */
package com.galratix.app.download;

public enum DownloadObserverEnum
{
    INTERNAL("internal_storage_observer"),
    EXTERNAL("external_storage_observer"),
    DRIVE1("mounted_storage1_observer"),
    DRIVE2("mounted_storage2_observer");

    private DownloadObserverEnum(String destcription)
    {
        this.destcription = destcription;
    }
    
    private String destcription;


    public String getDestcription()
    {
        return destcription;
    }

    public void setDestcription(String destcription)
    {
        this.destcription = destcription;
    }
}
