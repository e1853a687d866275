/*
 * Maintains one TCP long connection to an SSO server. runConnection walks the endpoints from
 * NetSource under a lock until one connects. It then opens the output stream, starts a reader
 * thread that hands received data to SsoProtocolDataWrapper, tells NetCore and starts the
 * heartbeat. Each outcome drives ConnRetryAlarmer: success cancels retries, while a failure or an
 * unreachable network posts another attempt after a configured delay. sendSsoMsg encodes a
 * ToServiceMsg and writes it, pushing the heartbeat back on each send. closeConn tears the link
 * down under the same lock, tells NetCore, and then asks for a reconnect through the retry alarm.
 */
package com.tencent.qcloud.netcore.socket;

import com.tencent.qcloud.netcore.codec.CodecWrapper;
import com.tencent.qcloud.netcore.codec.IProtocolDataWrapper;
import com.tencent.qcloud.netcore.codec.LongLinkSocketInputBuffer;
import com.tencent.qcloud.netcore.codec.SsoProtocolDataWrapper;
import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.core.EndpointKey;
import com.tencent.qcloud.netcore.core.LongLinkMsgManager;
import com.tencent.qcloud.netcore.core.NetCore;
import com.tencent.qcloud.netcore.core.NetCoreUtil;
import com.tencent.qcloud.netcore.core.NetSource;
import com.tencent.qcloud.netcore.manager.ConfigManager;
import com.tencent.qcloud.netcore.sdk.NetCommand;
import com.tencent.qcloud.netcore.sdk.NetSdkUtils;
import com.tencent.qcloud.netcore.utils.CloseConnReason;
import com.tencent.qcloud.netcore.utils.NetConnInfoCenter;
import com.tencent.qcloud.netcore.utils.NetConnInfoCenterImpl;
import com.tencent.qcloud.netcore.utils.QLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class LongLinkSocketEngine
{
    public static final String TAG = "MSF.C.LSocketEngine";
    public static final int SOCKETENGINE_ERROR_CONNCLOSED = -100;

    private EndpointKey mEndPointKey; // 当前连接对应的IP对象
    private InetSocketAddress mServerAddress;  //当前链接的地址
    private NetSource netSource;

    /**
     * Set by closeConn when the network changes while a connect holds the lock, so
     * runConnectionImpl stops trying further endpoints; runConnection clears it before each round.
     */
    private AtomicBoolean mCancelConnecting = new AtomicBoolean(false);
    /**
     * Time of the last forced connectivity recheck in getNetworkType; zero means none yet, and the
     * check limits rechecks to one per minute.
     */
    private long lastCheckNetInfoTime = 0L;
    /**
     * Held while opening a connection and while closing one, so a close waits for an attempt in
     * progress and an attempt waits for a close.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * IP of the server actually connected; empty means no link, and isNetworkEstablished treats
     * empty as not connected.
     */
    private String host = "";

    private static final int READBUFFERSIZE = 2048;
    AtomicLong sendBytes = new AtomicLong();
    AtomicLong recvBytes = new AtomicLong();
    AtomicBoolean isConned = new AtomicBoolean(false);    //连接成功后置true,关闭连接后置false
    private NetCore mNetCore;
    public Socket socket;    //注意，这里一直使用一个socket

    private LongLinkSocketInputBuffer inputBuffer = null;
    IProtocolDataWrapper mRecvDataCallBack;
    private SocketReader socketReader;

    HeartBeatAlarmer mHBAlarmer;
    ConnRetryAlarmer mConnRetryAlarmer;

    /**
     * Also passed to the reader's availability wait, so each wait lasts at most this long before
     * the reader rechecks whether it should stop.
     */
    public final static int readTimeout = 30 * 1000; //30 sec
    private static int gatewayPort = 0;
    private static String gatewayIp = "";
    OutputStream out = null;
    /**
     * Time the current connection succeeded, returned by getNowConnTime; reset to zero when the
     * connection closes.
     */
    private long connSuccTime = 0;

    /**
     * Set when a connect fails with an unreachable network; while set, makeSureConnected does
     * nothing. runConnection and closeConn clear it.
     */
    AtomicBoolean unReachableNet = new AtomicBoolean(false);
    public static final int SOCKETENGINE_ERROR_UNREACHABLENET = -101;

    AtomicBoolean isConnNoNet = new AtomicBoolean(false);

    /**
     * Both alarm threads start here, so their handlers exist before any retry or heartbeat is
     * scheduled.
     */
    public LongLinkSocketEngine(NetCore netCore)
    {
        mNetCore = netCore;
        netSource = new NetSource();
        mRecvDataCallBack = new SsoProtocolDataWrapper(mNetCore);
        mHBAlarmer = new HeartBeatAlarmer(mNetCore);
        mHBAlarmer.init();
        mConnRetryAlarmer = new ConnRetryAlarmer(mNetCore);
        mConnRetryAlarmer.init();
    }

    public void makeSureConnected()
    {
        makeSureConnected(true);
    }

    /**
     * A user call connects at once on a new thread. An internal call, such as the one from
     * closeConn, posts the attempt with zero delay on the retry thread; repeated internal calls
     * collapse into one pending attempt.
     */
    public void makeSureConnected(boolean calledByUser)
    {
        //网络不可达时不发起连接
        if (unReachableNet.get())
        {
            return;
        }
        if (isNetworkEstablished())
        {
            QLog.e(TAG, "socket has been established.");
        } else
        {
            // ！！核心逻辑 立马重连还是通过定时器延后重连
            if (calledByUser)
            {
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        runConnection();
                    }
                }.start();
            } else {
                mConnRetryAlarmer.updateConnRetry(0);
            }
        }
    }

    /**
     * Synchronized, so attempts from user threads and the retry thread run one at a time; a later
     * one finds the link established and returns.
     */
    public synchronized void runConnection()
    {
        if (isNetworkEstablished())
        {
            QLog.e(TAG, "socket has been established.");
            return;
        }
        unReachableNet.set(false);
        mCancelConnecting.set(false);
        int ret = runConnectionImpl();
        // Example: every endpoint times out, ret stays -1, and another round is posted after the
        // configured failed interval. A round stopped by mCancelConnecting also returns -1 and is
        // retried the same way.
        switch (ret)
        {
            case 0:     //连接成功
                mConnRetryAlarmer.cancelConnRetry();
                break;
            case -1: //连接失败
                mConnRetryAlarmer.updateConnRetry(ConfigManager.getConnFailedTimeInterval());
                break;
            case -2: //对应于连接"Network is unreachable"情况
                mConnRetryAlarmer.updateConnRetry(ConfigManager.getConnUnreachableTimeInterval());
                break;
        }
    }

    /**
     * Returns 0 when an endpoint connects and -2 when a connect fails with an unreachable network.
     * It returns -1 otherwise, including when every endpoint fails, the lock is never obtained,
     * the list is empty or the round is cancelled.
     */
    private int runConnectionImpl()
    {
        int ret = -1;
        CopyOnWriteArrayList<EndpointKey> serverLists = netSource.getSsoList(mNetCore);

        //这里循环,直到连接成功.
        for (int i = 0; i < serverLists.size(); i++)
        {
            if (mCancelConnecting.get())
            {
                break;
            }
            try
            {
                // Waits at most 3 seconds for the lock; if a close keeps it longer, this endpoint
                // is skipped without an attempt.
                if (lock.tryLock(3000L, TimeUnit.MILLISECONDS))
                {
                    // Checked again after the wait, because closeConn may have cancelled the round
                    // while this thread was blocked.
                    if (mCancelConnecting.get())
                    {
                        break;
                    }
                    try
                    {
                        mServerAddress = openConnection(serverLists.get(i));

                        if (mServerAddress != null)
                        {
                            mEndPointKey = serverLists.get(i);
                            // Stream and reader come up before NetCore is told, since sendData
                            // refuses to write until the reader and input buffer exist.
                            startWriting();
                            startReading();
                            mNetCore.onConnOpened();        //通知MSF
                            LongLinkMsgManager.resetUserSimpleHead();
                            mHBAlarmer.updateHeartBeat(ConfigManager.getHeartBeatTimeInterval());
                            ret = 0;
                            break;
                        }

                    } catch (IOException e)
                    {
                        // Clears the half-built state so isNetworkEstablished stays false, then
                        // the loop moves on to the next endpoint.
                        mEndPointKey = null;
                        mServerAddress = null;
                        socket = null;
                        String errMsg = e.toString().toLowerCase();
                        QLog.e(TAG, "connect failed detail: " + errMsg);
                        // Matched on the lowercased exception text, e.g. a message containing
                        // 'Network is unreachable'. This ends the whole round instead of trying
                        // the remaining endpoints.
                        if (errMsg.indexOf("unreachable") > -1)
                        {//一般这种错误重试是无用的。检测下网络即可
                            unReachableNet.set(true);
                            ret = -2;
                            break;
                        }
                    } finally
                    {
                        lock.unlock();
                    }
                }
            } catch (InterruptedException e)
            {
                // An interrupt only skips the current endpoint; the loop goes on with the next
                // one.
                QLog.i(TAG, "open conn interrupted:" + e.toString());
            }
        }
        return ret;
    }

    private InetSocketAddress openConnection(EndpointKey serviceEndPoint) throws IOException, InterruptedException
    {
        String serviceIp = serviceEndPoint.getHost();
        int port = serviceEndPoint.getPort();

        QLog.i(TAG, "try to connect ip = " + serviceIp + ", port = " + port);

        long begintime = System.currentTimeMillis();
        InetSocketAddress address = new InetSocketAddress(serviceIp, port);
        isConnNoNet.set(false);
        // The socket field is assigned before connecting; if connect throws, runConnectionImpl
        // sets it back to null.
        socket = new Socket();
        socket.setSoTimeout(readTimeout);
        socket.setTcpNoDelay(true);
        socket.setKeepAlive(true);

        // The connect phase uses the endpoint's own timeout, separate from the 30 second read
        // timeout.
        socket.connect(address, serviceEndPoint.getTimeout());
        setServerIP(serviceIp);

        // isConned and host are set only after connect returns, so isNetworkEstablished cannot see
        // a half-open socket as live.
        isConned.set(true);
        connSuccTime = System.currentTimeMillis();
        QLog.i(TAG, "connect success, used " + (connSuccTime - begintime) + "ms");
        return address;
    }

    /**
     * Reader thread: it waits for data, passes the buffer to the protocol wrapper, counts the
     * bytes and resets the buffer for the next read. closeConn stops it by clearing readerRunning.
     */
    class SocketReader extends Thread
    {
        AtomicBoolean readerRunning = new AtomicBoolean(true);

        @Override
        public void run()
        {
            while (readerRunning.get())
            {
                try
                {
                    // Keeps waiting while nothing arrives within readTimeout, but returns once
                    // readerRunning is cleared, which lets closeConn end the thread.
                    while (!inputBuffer.isDataAvailable(readTimeout))
                    {
                        if (!readerRunning.get())
                        {
                            return;
                        }
                    }

                    if (!readerRunning.get())
                    {
                        return;
                    }
                    mRecvDataCallBack.onRecvData(inputBuffer);		// 找到对应的解析类
                    // Bytes are counted after the wrapper has handled the buffer and before reset
                    // clears it.
                    recvBytes.addAndGet(inputBuffer.getBufferlen());
                    inputBuffer.reset();
                } catch (Throwable e)
                {
                    readerRunning.set(false);
                    QLog.e(TAG, 1, "read DataError " + e);
                    closeConn(CloseConnReason.readError);
                }
            }
        }
    }

    /**
     * Builds the input buffer over the socket with a 2048-byte read size and starts a new reader
     * thread. isNetworkEstablished requires both the buffer and the reader to be non-null.
     */
    private void startReading() throws IOException
    {
        CodecWrapper.clean();
        inputBuffer = new LongLinkSocketInputBuffer(socket, READBUFFERSIZE, "US-ASCII", -1);
        socketReader = new SocketReader();
        socketReader.setName("MsfCoreSocketReader");
        socketReader.start();

    }

    private void startWriting() throws IOException
    {
        out = socket.getOutputStream();
    }

    /**
     * 发送sso包，返回发送的数据长度，失败时返回负值
     */
    public int sendSsoMsg(ToServiceMsg msg)
    {
        String servicecmdNew = null;
        String servicecmd = msg.getServiceCmd();
        // "A#B" gives servicecmd "A" and servicecmdNew "B_new". Without '#', servicecmdNew stays
        // null.
        int idx = servicecmd.indexOf("#");
        if (idx != -1)
        {
            servicecmdNew = servicecmd.substring(idx + 1, servicecmd.length()) + "_new";
            servicecmd = servicecmd.substring(0, idx);
        }
        long now = System.currentTimeMillis();
        mNetCore.configManager.checkSsoAndConfig(msg, now);
        byte[] sendBuffer = null;

        byte[] wupBuffer = msg.getWupBuffer();
        if (wupBuffer != null)
        {
            byte networkType = getNetworkType(now);

            // A qal_Hello message goes out as its raw buffer; every other command is first encoded
            // with the SSO request fields (sequence, device ids, command, cookie, app ids, uin,
            // network type).
            if (msg.getMsfCommand() == NetCommand.qal_Hello)
            {
                sendBuffer = msg.getWupBuffer();
            } else
            {
                sendBuffer = CodecWrapper.encodeRequest(msg.getRequestSsoSeq(), NetCoreUtil.getImei(),
                        NetCoreUtil.getLongImsi(), NetCoreUtil.getRevision(), "", servicecmd,
                        mNetCore.mLongLinkMsgManager.getMsgCookie(), msg.getAppId(), LongLinkMsgManager.sdkAppid,
                        msg.getUin(), msg.getUinType(), networkType, msg.getWupBuffer());
            }
        } else
        {
            // A message with no buffer still reaches sendData with an empty payload, so the
            // heartbeat is still pushed back.
            sendBuffer = new byte[0];
        }

        // Stays -1 if the write throws. Otherwise it takes sendData's result: the payload length,
        // or -100 when no link is established.
        int ret = -1;
        try
        {
            ret = sendData(msg.getAppId(), msg.getAppSeq(), msg.getRequestSsoSeq(), servicecmdNew,
                    servicecmd, msg.getUin(), msg.getMsfCommand(), sendBuffer);
        } catch (IOException e)
        {
            QLog.e(TAG, "socket send error: " + e.getMessage());
        }

        return ret;
    }

    /**
     * The returned length is the payload before getSendData adds the header, not the number of
     * bytes written.
     */
    private int sendData(int appid, int appSeq, int ssoSeq, String servicecmdNew,
                         String servicecmd, String uin, NetCommand msfCommand, byte[] buffer) throws IOException
    {
        if (!isNetworkEstablished())
        {
            return SOCKETENGINE_ERROR_CONNCLOSED;
        }
        // Each send pushes the next heartbeat back by a full interval, so heartbeats only go out
        // after the link has been idle.
        mHBAlarmer.updateHeartBeat(ConfigManager.getHeartBeatTimeInterval());

        // openConn commands refresh the heartbeat but write nothing to the socket.
        if (msfCommand != NetCommand.openConn)
        {
            // 加包头封包
            byte[] sendBytes = mRecvDataCallBack.getSendData(mEndPointKey, servicecmdNew, servicecmd, buffer);
            out.write(sendBytes);
            out.flush();

            StringBuilder sb = new StringBuilder();
            if (QLog.isDevelopLevel())
            {
                QLog.d(TAG, 1,
                        sb.append("netSend").append(" appid:").append(appid).append(" appSeq:").append(appSeq)
                                .append(" ssoSeq:").append(ssoSeq).append(" uin:")
                                .append(NetSdkUtils.getShortUin(servicecmdNew)).append(" cmd:").append(servicecmd)
                                .append(" len:").append(buffer.length).toString());

            } else
            {
                QLog.i(TAG, 1,
                        sb.append("netSend").append(" ssoSeq:").append(ssoSeq).append(" appSeq:").append(appSeq)
                                .append(" uin:").append(NetSdkUtils.getShortUin(servicecmdNew)).append(" cmd:")
                                .append(servicecmd).append(" ").append(ssoSeq + buffer.length).toString());
            }
        }
        return buffer.length;
    }

    /**
     * 根据网络类型构造networkType
     *
     * @param now 当前时间
     */
    private byte getNetworkType(long now)
    {
        byte networkType = 0;
        if (NetConnInfoCenterImpl.isWifiConn())
        {
            networkType = 1;
        } else if (NetConnInfoCenterImpl.isMobileConn())
        {
            int type = 100;
            type += NetConnInfoCenterImpl.getMobileNetworkType();

            if (type > 254)
            {
                if (QLog.isColorLevel())
                {
                    QLog.d(TAG, 2, new StringBuilder().append("error, netWorkType is ").append(254).toString());
                }
                networkType = (byte) 254;
            } else
            {
                networkType = (byte) type;
            }
        } else if (lastCheckNetInfoTime == 0L || now - lastCheckNetInfoTime > 60 * 1000L)
        {
            lastCheckNetInfoTime = now;
            try
            {
                NetConnInfoCenter.checkConnInfo(mNetCore.mContext);
            } catch (Exception e)
            {
                QLog.d(TAG, 1, "checkConnInfo " + e);
            }
        }

        return networkType;
    }

    public void closeConn(CloseConnReason reason)
    {
        // A null socket means there is nothing to close, except on a network change, where cleanup
        // and the reconnect request still run.
        if (socket == null && reason != CloseConnReason.closeByNetworkChanged)
        {
            return;
        }
        QLog.e(TAG, "try disconnect reason: " + reason + " socket: " + socket);

        // If a connect holds the lock when the network changes, the running round is told to stop,
        // so this close does not wait through every endpoint. Any other close lets attempts
        // continue.
        if (lock.isLocked() && reason == CloseConnReason.closeByNetworkChanged)
        {
            mCancelConnecting.set(true);
        } else
        {
            mCancelConnecting.set(false);
        }
        unReachableNet.set(false);
        mHBAlarmer.cancelHeartBeat();
        try
        {
            // Waits up to 10 seconds for a connect in progress. If the lock is not obtained, the
            // fields are left as they are, but NetCore is still told the link closed and a
            // reconnect is still requested.
            if (lock.tryLock(10000L, TimeUnit.MILLISECONDS))    //等待重连完成
            {
                mNetCore.mLongLinkMsgManager.setMsgCookie(null);    //将MsgCookie置空
                //停止读线程并关闭socket
                if (socketReader != null)
                {
                    // Clearing readerRunning lets the reader's wait loop return; dropping the
                    // reference means a new connection gets a new reader.
                    socketReader.readerRunning.set(false);
                    socketReader = null;
                }

                inputBuffer = null;
                mServerAddress = null;
                mEndPointKey = null;

                if (socket != null && socket.getInputStream() != null)
                {
                    socket.getInputStream().close();
                }
                if (out != null)
                {
                    out.close();
                }
                if (socket != null)
                {
                    socket.close();
                    QLog.e(TAG, "disconnect socket: " + socket + " success.");
                    socket = null;
                }
                // Emptying host makes isNetworkEstablished false even before isConned is cleared
                // below.
                host = "";
                lock.unlock();
            }
        } catch (Throwable e)
        {
            if (socketReader != null)
            {
                socketReader.readerRunning.set(false);
                socketReader = null;
            }
            inputBuffer = null;
            mServerAddress = null;
            mEndPointKey = null;

            socket = null;
            QLog.e(TAG, "close connection error: " + e);
            // Only the wait itself throws InterruptedException; anything else came after the lock
            // was taken, so it is released here.
            if (!(e instanceof InterruptedException))
            {
                lock.unlock();
            }
        }
        // Told once the link is torn down, so nothing more goes out on it after NetCore fails
        // what is in flight.
        mNetCore.onConnClosed(reason);
        if (connSuccTime > 0)
        {
            connSuccTime = 0;
        }
        // makeSureConnected sees no live link only once isConned is cleared, and then posts a
        // retry on the retry thread.
        isConned.set(false);
        makeSureConnected(false);
    }

    public synchronized String getServerIP()
    {
        return host;
    }

    private synchronized void setServerIP(String h)
    {
        host = h;
    }

    public long getNowConnTime()
    {
        return connSuccTime;
    }

    public boolean isConned()
    {
        return isConned.get();
    }

    public boolean isConnNoNet()
    {
        return isConnNoNet.get();
    }

    /**
     * Every field must be set, so a link counts as up only after openConnection, startWriting and
     * startReading have all completed. runConnection and sendData both rely on this.
     */
    private boolean isNetworkEstablished() {
        return isConned.get() &&
                !host.isEmpty() &&
                socket != null &&
                mServerAddress != null &&
                mEndPointKey != null &&
                socketReader != null &&
                inputBuffer != null;
    }

    public static int getGatewayPort() {
        return gatewayPort;
    }

    public static void setGatewayPort(int gatewayPort) {
        LongLinkSocketEngine.gatewayPort = gatewayPort;
    }

    public static String getGatewayIp() {
        return gatewayIp;
    }

    public static void setGatewayIp(String gatewayIp) {
        LongLinkSocketEngine.gatewayIp = gatewayIp;
    }

    /**
     * Local side of the socket as "ip:port", or null when no socket exists.
     */
    public String getSocketConnAddr() {
        if (socket != null) {
            return socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
        }

        return null;
    }

}
