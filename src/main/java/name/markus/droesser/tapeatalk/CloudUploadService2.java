package name.markus.droesser.tapeatalk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the upload service. The caller and the service must use the same descriptor
 * and transaction codes for calls to reach the right method.
 */
public interface CloudUploadService2 extends IInterface {
    boolean isUploading() throws RemoteException;

    String getCurrentFile() throws RemoteException;

    public abstract boolean queueUpload(String title) throws RemoteException;

    public abstract void cancelUpload(String title) throws RemoteException;

    public static abstract class Stub extends Binder implements CloudUploadService2 {
        /**
         * This is the token the caller writes and enforceInterface checks. It differs from this
         * type's name, so both sides must keep this exact string.
         */
        private static final String DESCRIPTOR = "name.markus.droesser.tapeatalk.ICloudUploadService";
        /**
         * These codes are the wire contract. They are not in declaration order, and renumbering
         * any of them sends calls to the wrong method.
         */
        static final int TRANSACTION_getCurrentFile = 1;
        static final int TRANSACTION_isUploading = 3;
        static final int TRANSACTION_queueUpload = 4;
        static final int TRANSACTION_cancelUpload = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder in the same process returns the local object with no marshalling. Any other
         * binder is wrapped in a Proxy. A null binder gives null.
         */
        public static CloudUploadService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof CloudUploadService2) {
                return (CloudUploadService2) iin;
            }
            return new CloudUploadService2.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_getCurrentFile:
                    // Rejects parcels whose interface token does not match DESCRIPTOR before
                    // anything is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getCurrentFile();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_isUploading:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result2 = this.isUploading();
                    reply.writeNoException();
                    // Booleans cross the binder as an int, 1 for true and 0 for false.
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case TRANSACTION_queueUpload:
                    data.enforceInterface(DESCRIPTOR);
                    // The title is read as the only argument after the token.
                    boolean _result3 = this.queueUpload(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                case TRANSACTION_cancelUpload:
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelUpload(data.readString());
                    reply.writeNoException();
                    return true;
                // Answers the standard interface query with the descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements CloudUploadService2 {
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
            public String getCurrentFile() {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean queueUpload(String title) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void cancelUpload(String title) {
                throw new UnsupportedOperationException();
            }
        }
    }
}
