/*
 * Defines the Binder contract for a cloud upload service. Callers can ask whether an upload is
 * running, fetch recordings as one string, select a provider and queue a file path. Stub receives
 * each transaction, checks the interface token, decodes the arguments, calls the matching abstract
 * method and writes the reply. asInterface gives a caller in the same process the implementation
 * itself and wraps any other binder in Proxy, whose four methods all throw
 * UnsupportedOperationException.
 */
package name.markus.droesser.tapeatalk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICloudUploadService extends IInterface {
    boolean isUploading() throws RemoteException;

    String fetchRecordings() throws RemoteException;

    public abstract boolean initCloudHandler(String provider) throws RemoteException;

    public abstract void enqueueUploadFile(String filePath) throws RemoteException;

    public static abstract class Stub extends Binder implements ICloudUploadService {
        /**
         * This is the token the caller writes and enforceInterface checks. Both sides must keep
         * this exact string.
         */
        private static final String DESCRIPTOR = "name.markus.droesser.tapeatalk.ICloudUploadService";
        /**
         * Each code identifies one method on the wire, so sender and receiver must use the same
         * numbers. The numbers do not follow declaration order: for example, enqueueUploadFile is
         * 2 and isUploading is 3.
         */
        static final int TRANSACTION_fetchRecordings = 1;
        static final int TRANSACTION_isUploading = 3;
        static final int TRANSACTION_initCloudHandler = 4;
        static final int TRANSACTION_enqueueUploadFile = 2;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A local Stub is returned as it is, so its calls skip
         * parceling. Any other binder becomes a Proxy.
         */
        public static ICloudUploadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICloudUploadService) {
                return (ICloudUploadService) iin;
            }
            return new ICloudUploadService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The no-exception marker is written before any result because the reading side consumes
         * them in that order. Returning true means the code was handled, and unknown codes go to
         * Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_fetchRecordings:
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.fetchRecordings();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_isUploading:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result2 = this.isUploading();
                    reply.writeNoException();
                    // Booleans travel as ints: 1 for true, 0 for false.
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case TRANSACTION_initCloudHandler:
                    data.enforceInterface(DESCRIPTOR);
                    // The provider is read as the only argument after the token.
                    boolean _result3 = this.initCloudHandler(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                case TRANSACTION_enqueueUploadFile:
                    data.enforceInterface(DESCRIPTOR);
                    this.enqueueUploadFile(data.readString());
                    reply.writeNoException();
                    return true;
                // This is answered without a token check so that a peer can ask which interface
                // this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICloudUploadService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            // Service calls are not available through this proxy.
            @Override
            public boolean isUploading() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String fetchRecordings() {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean initCloudHandler(String provider) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void enqueueUploadFile(String filePath) {
                throw new UnsupportedOperationException();
            }
        }
    }
}
