// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which no registry serves; the cloud
// backend it talks to cannot be had, so this keeps the data on the device instead (see AVStore).
package com.avos.avoscloud;

public abstract class DeleteCallback {
    public abstract void done(AVException e);
}
