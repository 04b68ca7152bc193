/*
 * Builds fixed binary frames for mouse, key, media and cursor-size commands and sends each one as
 * a single UDP datagram to the host given at construction and the port read from
 * QCInitializer.portnum. Every frame is a 0x1C header byte, a one-byte control code, a four-byte
 * little-endian payload length and then the payload. Each public send method first calls a private
 * structure method that writes the frame into finalarrayudp or Resultarraykbdata. It then starts
 * an AsyncTask whose doInBackground opens a fresh DatagramSocket, sends that field's current bytes
 * and closes the socket. sendMessage differs: it sends the raw UTF-8 text on the calling thread.
 */
package com.lenovo.quickcontrol.socketclient;

import android.os.AsyncTask;

import com.lenovo.quickcontrol.ui.QCInitializer;
import com.lenovo.quickcontrol.ui.Trackpad;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UDPClient {
    /**
     * Frame sent by MediaPPTtask, KB_Backspace and KB_Newline; written by RawKBStructure,
     * MediaPPtControlStructure, StructureKB_Backspace and StructureKB_Newline.
     */
    private byte[] Resultarraykbdata;
    /**
     * Frame sent by sendMessagetask, sendpadMessagetask and MousecursorSize; written by
     * Udppacketstructure, WindowsKeyPacketStructure and MouseCursorSizeStructure.
     */
    public byte[] finalarrayudp;
    String ip;
    int port;
    /**
     * Reassigned by every send to a new socket on an ephemeral local port, and closed after that
     * one packet.
     */
    DatagramSocket   localDatagramSocket;

    public UDPClient(String ip){
        this.ip = ip;
        // The port is copied once here, so a later change to QCInitializer.portnum does not affect
        // an existing client.
        this.port = QCInitializer.portnum;
    }
    /**
     * Opens a one-shot socket, resolves ip and sends the message's UTF-8 bytes with no framing,
     * all on the calling thread; any failure, including resolution or send errors, is only
     * printed.
     */
    public void sendMessage(String message){
        try {

            localDatagramSocket = new DatagramSocket();
            InetAddress address = InetAddress.getByName(ip);
            byte[] bytes = message.getBytes("UTF-8");
            localDatagramSocket.send(new DatagramPacket(bytes, bytes.length, address, port));
            localDatagramSocket.close();
        } catch (UnknownHostException uhexe) {
            uhexe.printStackTrace();
        } catch (IOException ioExe) {
            ioExe.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Chooses the frame by substring: a message containing "Windowskey" sends the fixed two-byte
     * key frame, and everything else is parsed as a mouse command by Udppacketstructure. An
     * exception thrown there, such as a bad MVEX number, lands in the catch below, so no task is
     * started and finalarrayudp keeps its previous bytes.
     */
    public void Sendwindowsmessage(String message){
        try
        {
            if(message.contains("Windowskey"))
            {
                WindowsKeyPacketStructure();
            }else{
                Udppacketstructure(message);
            }
            // The task reads finalarrayudp when doInBackground runs, not at this call, so the
            // frame must be built before execute; the message argument itself is not used by the
            // task.
            sendMessagetask send = new sendMessagetask();
            send.execute(message);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A message containing "ctrl+L" sends the fixed key frame from RawKBStructure; any other
     * message goes through MediaPPtControlStructure. Both branches send Resultarraykbdata through
     * MediaPPTtask.
     */
    public void SendMediaPPTMessage(String message){
        if(message.contains("ctrl+L")){
            RawKBStructure(message);
            MediaPPTtask send = new MediaPPTtask();
            send.execute(message);
        }else{
            MediaPPtControlStructure(message);
            MediaPPTtask send = new MediaPPTtask();
            send.execute(message);
        }
    }

    /**
     * Builds the backspace frame into Resultarraykbdata, then sends it off the calling thread; the
     * message is only handed to execute and not read.
     */
    public void KB_Backspace(String message){
        StructureKB_Backspace();
        KB_Backspace back=new KB_Backspace();
        back.execute(message);
    }

    /**
     * Same order as KB_Backspace but with the newline frame; the two share Resultarraykbdata.
     */
    public void KB_Newline(String message){
        StructureKB_Newline();
        KB_Newline newline=new KB_Newline();
        newline.execute(message);
    }


    /**
     * Frame layout, 10 bytes: 1C 0D, length 04 00 00 00, then the payload int in little-endian.
     * Control code 13 is 0x0D, the same code MediaPPtControlStructure uses, so only the payload
     * value separates these frames from the media ones.
     */
    private void StructureKB_Backspace()
    {
        try{
            byte[] header ={28};
            byte[] controlcode ={13};

            ByteBuffer datalength = ByteBuffer.allocate(4);
            datalength.order(ByteOrder.LITTLE_ENDIAN);
            int datalengthvalue = 4;
            datalength.putInt(datalengthvalue);

            byte[] datalen = datalength.array();

            ByteBuffer data = ByteBuffer.allocate(4);
            data.order(ByteOrder.LITTLE_ENDIAN);
            // Payload 8 is written as 08 00 00 00 because of the little-endian order set above.
            data.putInt(8);
            byte[] datavalue=data.array();

            Resultarraykbdata = new byte[header.length+controlcode.length+datalen.length+datavalue.length];
            System.arraycopy(header,0,Resultarraykbdata,0,header.length);
            System.arraycopy(controlcode,0,Resultarraykbdata,header.length,controlcode.length);
            System.arraycopy(datalen,0,Resultarraykbdata,header.length+controlcode.length,datalen.length);
            System.arraycopy(datavalue,0,Resultarraykbdata,header.length+controlcode.length+datalen.length,datavalue.length);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Identical to StructureKB_Backspace except for the payload, 13, which becomes 0D 00 00 00.
     */
    private void StructureKB_Newline()
    {
        try{
            byte[] header ={28};
            byte[] controlcode ={13};

            ByteBuffer datalength = ByteBuffer.allocate(4);
            datalength.order(ByteOrder.LITTLE_ENDIAN);
            int datalengthvalue = 4;
            datalength.putInt(datalengthvalue);

            byte[] datalen = datalength.array();

            ByteBuffer data = ByteBuffer.allocate(4);
            data.order(ByteOrder.LITTLE_ENDIAN);
            data.putInt(13);
            byte[] datavalue=data.array();

            Resultarraykbdata = new byte[header.length+controlcode.length+datalen.length+datavalue.length];
            System.arraycopy(header,0,Resultarraykbdata,0,header.length);
            System.arraycopy(controlcode,0,Resultarraykbdata,header.length,controlcode.length);
            System.arraycopy(datalen,0,Resultarraykbdata,header.length+controlcode.length,datalen.length);
            System.arraycopy(datavalue,0,Resultarraykbdata,header.length+controlcode.length+datalen.length,datavalue.length);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds the cursor-size frame into finalarrayudp and sends it; the task sends finalarrayudp
     * as it stands when the task runs.
     */
    public void MouseCursorSize(String message)
    {
        try
        {
            MouseCursorSizeStructure(message);
            MousecursorSize setcursorsize = new MousecursorSize();
            setcursorsize.execute(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Control code 0x16 with a four-byte payload: Normal gives 0, Medium 1 and Large 2, checked in
     * that order by substring. For "Large" the frame is 1C 16 04 00 00 00 02 00 00 00.
     */
    private void MouseCursorSizeStructure(String message)
    {
        try
        {
            byte[] header = {0x1C};
            byte[] controlcode = {0x16};

            ByteBuffer datalength = ByteBuffer.allocate(4);
            datalength.order(ByteOrder.LITTLE_ENDIAN);
            int datalengthvalue = 4;
            datalength.putInt(datalengthvalue);
            byte[] datalen = datalength.array();

            ByteBuffer data = ByteBuffer.allocate(4);
            data.order(ByteOrder.LITTLE_ENDIAN);

            // ByteBuffer.allocate zero-fills, so a message matching none of the three words also
            // sends 0, the same bytes as Normal.
            if(message.contains("Normal"))
            {
                data.putInt(0);
            }
            else if(message.contains("Medium"))
            {
                data.putInt(1);
            }
            else if(message.contains("Large"))
            {
                data.putInt(2);
            }

            byte[] datavalue= data.array();

            finalarrayudp = new byte[header.length + controlcode.length + datalen.length + datavalue.length];
            System.arraycopy(header, 0, finalarrayudp, 0, header.length);
            System.arraycopy(controlcode, 0, finalarrayudp, header.length, controlcode.length);
            System.arraycopy(datalen, 0, finalarrayudp, header.length + controlcode.length, datalen.length);
            System.arraycopy(datavalue, 0, finalarrayudp, header.length + controlcode.length + datalen.length, datavalue.length);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Turns a trackpad command string into a 30-byte frame: header, control code 0x05, length 24,
     * then six little-endian ints. Only the first matching substring below sets the fields; a
     * message matching none leaves every field zero, since allocate zero-fills. Nothing is caught
     * here, so a parse failure leaves finalarrayudp unchanged and reaches the caller.
     */
    public void Udppacketstructure(String clickdata)
    {
        byte[] header = { 0x1C };
        byte[] controlcode = { 0x05 };

        ByteBuffer datalength = ByteBuffer.allocate(4);
        datalength.order(ByteOrder.LITTLE_ENDIAN);

        ByteBuffer flag = ByteBuffer.allocate(4);
        flag.order(ByteOrder.LITTLE_ENDIAN);

        ByteBuffer dx = ByteBuffer.allocate(4);
        dx.order(ByteOrder.LITTLE_ENDIAN);

        ByteBuffer dy = ByteBuffer.allocate(4);
        dy.order(ByteOrder.LITTLE_ENDIAN);

        ByteBuffer mousedata = ByteBuffer.allocate(4);
        mousedata.order(ByteOrder.LITTLE_ENDIAN);

        ByteBuffer time = ByteBuffer.allocate(4);
        time.order(ByteOrder.LITTLE_ENDIAN);

        ByteBuffer extrainfo = ByteBuffer.allocate(4);
        extrainfo.order(ByteOrder.LITTLE_ENDIAN);

        // The "click" test runs first but does not take "rightclk", which does not contain
        // "click".
        if (clickdata.contains("click")) {
            dx.putInt(0);
            dy.putInt(0);
            mousedata.putInt(0);
            // The flag comes from Trackpad's shared pressed state at build time, not from the
            // message: 2 while leftbuttonpressed is true, 4 otherwise.
            if (Trackpad.leftbuttonpressed)
            {
                flag.putInt(2);
            }
            else
            {
                flag.putInt(4);
            }

        } else if (clickdata.contains("rightclk")) {
            dx.putInt(0);
            dy.putInt(0);

            mousedata.putInt(0);

            // Same pattern for the right button: 8 while rightbuttonpressed is true, 16 otherwise.
            if (Trackpad.rightbuttonpressed)
            {
                flag.putInt(8);
            }
            else
            {
                flag.putInt(16);
            }

        }   else if (clickdata.contains("MVEX"))
        {
            int mydiffx = 0;
            int mydiffy = 0;

            // The move is read as the integer before the first lowercase x and the integer between
            // that x and the next lowercase y, so whatever precedes the first x must be just the
            // number; for "12x-5y..." dx is 12 and dy is -5.
            String xval = clickdata.substring(0, clickdata.indexOf("x"));
            clickdata = clickdata.substring(clickdata.indexOf("x") + 1);
            String yval = clickdata.substring(0, clickdata.indexOf("y"));

            // Integer.parseInt throws NumberFormatException for non-integer text, and a missing x
            // or y makes indexOf return -1 so substring throws; both escape this method.
            int xint = Integer.parseInt(xval);
            int yint = Integer.parseInt(yval);
            mydiffx = xint + mydiffx;
            mydiffy = yint + mydiffy;
            dx.putInt(mydiffx);
            dy.putInt(mydiffy);
            flag.putInt(1);
            mousedata.putInt(0);

        }
        else if (clickdata.contains("scrldwn"))
        {
            // The two vertical scroll commands share flag 0x800 and differ only in the sign of
            // mousedata, -120 for down and 120 for up.
            dx.putInt(0);
            dy.putInt(0);
            flag.putInt(0x00000800);
            mousedata.putInt(-120);
        }
        else if (clickdata.contains("scrlup"))
        {
            dx.putInt(0);
            dy.putInt(0);
            flag.putInt(0x00000800);
            mousedata.putInt(120);
        }
        else if (clickdata.contains("scrlLeft"))
        {
            // The horizontal pair uses flag 0x1000, with -120 for left and 120 for right.
            dx.putInt(0);
            dy.putInt(0);
            flag.putInt(0x00001000);
            mousedata.putInt(-120);
        }
        else if (clickdata.contains("scrlRight"))
        {
            dx.putInt(0);
            dy.putInt(0);
            flag.putInt(0x00001000);
            mousedata.putInt(120);
        }

        // Payload order is dx, dy, mousedata, flag, time, extrainfo, which is not the order the
        // buffers are declared in; their byte offsets in the payload are 0, 4, 8, 12, 16 and 20.
        byte[] result1 = dx.array();
        byte[] result2 = dy.array();
        byte[] result3 = mousedata.array();
        byte[] result4 = flag.array();

        // time and extrainfo are always sent as zero.
        time.putInt(0);
        byte[] result5 = time.array();

        extrainfo.putInt(0);
        byte[] result6 = extrainfo.array();

        byte[] result = new byte[result1.length + result2.length + result3.length + result4.length + result5.length+result6.length];

        System.arraycopy(result1, 0, result, 0, result1.length);
        System.arraycopy(result2, 0, result, result1.length, result2.length);
        System.arraycopy(result3, 0, result, result1.length + result2.length, result3.length);
        System.arraycopy(result4, 0, result, result1.length + result2.length + result3.length, result4.length);
        System.arraycopy(result5, 0, result, result1.length + result2.length + result3.length + result4.length, result5.length);
        System.arraycopy(result6, 0, result, result1.length + result2.length + result3.length + result4.length + result5.length, result6.length);

        // Six four-byte fields, so the length field is 24 and the whole frame is 1 + 1 + 4 + 24 =
        // 30 bytes.
        int datalengthvalue = 4*6;

        datalength.putInt(datalengthvalue);

        byte[] datalen = datalength.array();

        byte[] finalarrayofbyte = new byte[header.length + controlcode.length + datalen.length + result.length];

        System.arraycopy(header, 0, finalarrayofbyte, 0, header.length);

        System.arraycopy(controlcode, 0, finalarrayofbyte, header.length, controlcode.length);

        System.arraycopy(datalen, 0, finalarrayofbyte, header.length + controlcode.length, datalen.length);

        System.arraycopy(result, 0, finalarrayofbyte, header.length + controlcode.length + datalen.length, result.length);

        // finalarrayudp is replaced only at this last step, after every part has been built.
        finalarrayudp = new byte[finalarrayofbyte.length];
        System.arraycopy(finalarrayofbyte, 0, finalarrayudp, 0, finalarrayofbyte.length);

    }

    /**
     * Fixed frame for the "Windowskey" command: control code 0x06, length 2 and a two-byte key
     * value, eight bytes in all.
     */
    private void WindowsKeyPacketStructure()
    {
        try
        {
            byte[] header = { 0x1C };
            byte[] controlcode = { 0x06 };

            ByteBuffer datalength = ByteBuffer.allocate(4);
            datalength.order(ByteOrder.LITTLE_ENDIAN);

            final int datalengthvalue = 2;

            datalength.putInt(datalengthvalue);
            byte[] datalen = datalength.array();

            // Two-byte key value, low byte first
            final int keyval = Integer.valueOf("00A1", 16);
            byte[] data = new byte[2];

            // 0x00A1 splits into data[0] = 0xA1 and data[1] = 0x00, giving the frame 1C 06 02 00
            // 00 00 A1 00.
            data[0] = (byte)(keyval >> 0);
            data[1] = (byte)(keyval >> 8);

            finalarrayudp = new byte[header.length + controlcode.length + datalen.length + data.length];
            System.arraycopy(header, 0, finalarrayudp, 0, header.length);
            System.arraycopy(controlcode, 0, finalarrayudp, header.length, controlcode.length);
            System.arraycopy(datalen, 0, finalarrayudp, header.length + controlcode.length, datalen.length);
            System.arraycopy(data, 0, finalarrayudp, header.length + controlcode.length + datalen.length, data.length);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same 0x06 two-byte layout as WindowsKeyPacketStructure but written to Resultarraykbdata;
     * keydata is not read, so every call yields the same frame.
     */
    private void RawKBStructure(String keydata)
    {
        try
        {
            byte[] header = { 0x1C };
            byte[] controlcode = { 0x06 };

            ByteBuffer datalength = ByteBuffer.allocate(4);
            datalength.order(ByteOrder.LITTLE_ENDIAN);

            int datalengthvalue = 2;

            datalength.putInt(datalengthvalue);
            byte[] datalen = datalength.array();

            // Two-byte key value, low byte first
            int keyval = Integer.valueOf("00A3", 16);
            byte[] data = new byte[2];

            // 0x00A3 gives the payload bytes A3 00, so the frame is 1C 06 02 00 00 00 A3 00.
            data[0] = (byte)(keyval >> 0);
            data[1] = (byte)(keyval >> 8);

            Resultarraykbdata = new byte[header.length + controlcode.length + datalen.length + data.length];

            System.arraycopy(header, 0, Resultarraykbdata, 0, header.length);
            System.arraycopy(controlcode, 0, Resultarraykbdata, header.length, controlcode.length);
            System.arraycopy(datalen, 0, Resultarraykbdata, header.length + controlcode.length, datalen.length);
            System.arraycopy(data, 0, Resultarraykbdata, header.length + controlcode.length + datalen.length, data.length);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a media or slide command word to a four-byte key value under control code 0x0D,
     * checking the words in the order below; the first match wins.
     */
    private  void MediaPPtControlStructure(String keydata)
    {
        try
        {
            byte[] header = { 0x1C };
            byte[] controlcode = { 0x0D };

            ByteBuffer datalength = ByteBuffer.allocate(4);
            datalength.order(ByteOrder.LITTLE_ENDIAN);

            int datalengthvalue = 4;

            datalength.putInt(datalengthvalue);
            byte[] datalen = datalength.array();

            ByteBuffer data = ByteBuffer.allocate(4);
            data.order(ByteOrder.LITTLE_ENDIAN);

            // With no matching word the zero-filled buffer sends 0 as the key value.
            if(keydata.contains("playpausemedia"))
            {
                data.putInt(179);
            }
            else if(keydata.contains("nextmedia"))
            {
                data.putInt(176);
            }
            else if(keydata.contains("prevmedia"))
            {
                data.putInt(177);
            }
            else if(keydata.contains("playslide"))
            {
                data.putInt(116);
            }
            else if(keydata.contains("nextslide"))
            {
                data.putInt(34);
            }
            else if(keydata.contains("prevslide"))
            {
                data.putInt(33);
            }
            else if(keydata.contains("stopslide"))
            {
                data.putInt(27);
            }

            byte[] keydatavalue = data.array();

            Resultarraykbdata = new byte[header.length + controlcode.length + datalen.length + keydatavalue.length];
            System.arraycopy(header, 0, Resultarraykbdata, 0, header.length);
            System.arraycopy(controlcode, 0, Resultarraykbdata, header.length, controlcode.length);
            System.arraycopy(datalen, 0, Resultarraykbdata, header.length + controlcode.length, datalen.length);
            System.arraycopy(keydatavalue, 0, Resultarraykbdata, header.length + controlcode.length + datalen.length, keydatavalue.length);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the mouse frame and sends it; unlike Sendwindowsmessage nothing is caught here, so a
     * malformed MVEX message throws to the caller and no task starts.
     */
    public void sendpadMessage(String message){
        Udppacketstructure(message);
        sendpadMessagetask send = new sendpadMessagetask();
        send.execute(message);
    }

    /**
     * Sends finalarrayudp as it is when the task runs, on a new socket closed after the single
     * send; the result is always an empty string.
     */
    private class sendpadMessagetask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                localDatagramSocket = new DatagramSocket();
                InetAddress address = InetAddress.getByName(ip);
                localDatagramSocket.send(new DatagramPacket(finalarrayudp, finalarrayudp.length, address, port));
                localDatagramSocket.close();
            } catch (UnknownHostException uhexe) {
                uhexe.printStackTrace();
            } catch (IOException ioExe) {
                ioExe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

    }
    /**
     * Same send as sendpadMessagetask, started from Sendwindowsmessage; an AsyncTask instance can
     * be executed only once, so every send creates a new one.
     */
    private class sendMessagetask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try
            {
                localDatagramSocket = new DatagramSocket();
                InetAddress address = InetAddress.getByName(ip);
                localDatagramSocket.send(new DatagramPacket(finalarrayudp, finalarrayudp.length, address, port));
                localDatagramSocket.close();
            }
            catch(UnknownHostException uhexe)
            {
                uhexe.printStackTrace();
            }
            catch(IOException ioExe)
            {
                ioExe.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return "";
        }

    }
    /**
     * Sends Resultarraykbdata rather than finalarrayudp, matching the field that RawKBStructure
     * and MediaPPtControlStructure write.
     */
    private class MediaPPTtask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try
            {
                localDatagramSocket = new DatagramSocket();
                InetAddress address = InetAddress.getByName(ip);
                localDatagramSocket.send(new DatagramPacket(Resultarraykbdata, Resultarraykbdata.length, address, port));
                localDatagramSocket.close();
            }
            catch(UnknownHostException uhexe)
            {
                uhexe.printStackTrace();
            }
            catch(IOException ioExe)
            {
                ioExe.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Sends finalarrayudp after MouseCursorSizeStructure has filled it.
     */
    private class MousecursorSize extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try
            {
                localDatagramSocket = new DatagramSocket();
                InetAddress address = InetAddress.getByName(ip);
                localDatagramSocket.send(new DatagramPacket(finalarrayudp, finalarrayudp.length, address, port));
                localDatagramSocket.close();
            }
            catch(UnknownHostException uhexe)
            {
                uhexe.printStackTrace();
            }
            catch(IOException ioExe)
            {
                ioExe.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Sends Resultarraykbdata after StructureKB_Backspace has filled it.
     */
    private class KB_Backspace extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try
            {
                localDatagramSocket = new DatagramSocket();
                InetAddress address = InetAddress.getByName(ip);
                localDatagramSocket.send(new DatagramPacket(Resultarraykbdata, Resultarraykbdata.length, address, port));
                localDatagramSocket.close();
            }
            catch(UnknownHostException uhexe)
            {
                uhexe.printStackTrace();
            }
            catch(IOException ioExe)
            {
                ioExe.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Sends Resultarraykbdata after StructureKB_Newline has filled it.
     */
    private class KB_Newline extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try
            {
                localDatagramSocket = new DatagramSocket();
                InetAddress address = InetAddress.getByName(ip);
                localDatagramSocket.send(new DatagramPacket(Resultarraykbdata, Resultarraykbdata.length, address, port));
                localDatagramSocket.close();
            }
            catch(UnknownHostException uhexe)
            {
                uhexe.printStackTrace();
            }
            catch(IOException ioExe)
            {
                ioExe.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return "";
        }
    }

}
