package alrino.org.earhospital.util;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.InputStream;

/**
 * Reads text from a Bluetooth socket and passes it to DataShow in chunks.
 */
public class RWStream {

    private final BluetoothSocket socket;
    // 输入流
    InputStream is;
    private volatile boolean mIsRunning;

    DataShow dateShow;

    public RWStream(BluetoothSocket socket, DataShow dateShow) {
        this.socket = socket;

        this.dateShow = dateShow;
    }

    public void run() {
        try {
            is=socket.getInputStream();
            byte[] buffer = new byte[11];
            String message = "";
            int read;
            // mIsRunning starts false, so setisRun(true) must come before run(). read() is
            // evaluated first, so clearing the flag stops the loop only after the next read
            // returns.
            while ((read = is.read(buffer)) != -1&&mIsRunning == true) {
                message = message + new String(buffer, 0, read);
                Log.e("TAG", "----------" + message);
                // Text accumulates until it exceeds 20 chars. With an 11-byte buffer and ASCII
                // input, that is two full reads (22 chars).
                if(message.length()>20){
                    if(dateShow != null){
                        dateShow.getMessager(message);
                    }
                    message = "";
                }


            }
            Log.e("TAG", "-----------zouwanle");
        } catch (Exception e) {
            Log.e("TAG", "-----------线程异常");
        }
    }

    public void setisRun(boolean isRun){
        mIsRunning = isRun;
    }


    public void setDataShow(DataShow dataShow){
        this.dateShow = dataShow;
    }

    public interface DataShow{
        void getMessager(String message);
    }

    /**
     * A screen's pause state for its reader: while the screen is paused no reader runs, and one
     * that a pause stopped, or kept from starting, is to be started again on resume.
     */
    public static class Pause {
        private boolean mPaused;
        private boolean mReaderStopped;
        private RWStream mClient;

        /** Lets client read unless the screen is paused; returns whether it reads. */
        public synchronized boolean start(RWStream client) {
            mClient = client;
            client.setisRun(!mPaused);
            if (mPaused) {
                mReaderStopped = true;
            }
            return !mPaused;
        }

        /** Stops the reader last started, if any, until resume. */
        public synchronized void pause() {
            mPaused = true;
            if (mClient != null) {
                mClient.setisRun(false);
                mReaderStopped = true;
            }
        }

        /** Ends the pause; returns whether a reader that it stopped must be started again. */
        public synchronized boolean resume() {
            mPaused = false;
            boolean restart = mReaderStopped;
            mReaderStopped = false;
            return restart;
        }
    }
}
