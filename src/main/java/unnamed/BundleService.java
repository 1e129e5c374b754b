/*
 * Binder interface that exchanges a request Bundle for a reply Bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface BundleService extends IInterface {
    Bundle call(Bundle request) throws RemoteException;
}
