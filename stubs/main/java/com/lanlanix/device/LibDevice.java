// Stand-in for libdevice.so, the natives behind com.lanlanix.device.JniImp (the receiver protocol
// library; under Robolectric ShadowJniImp forwards each native here). It parses the NMEA that the
// receiver sends into WLocation, reads RTCM 3 frames, and hands correction bytes back to the app
// for the device. The receiver's binary commands are not in the tree: those calls send nothing.
// Where an account or licence is involved it refuses (device NTRIP, BDPA, firmware decryption).
package com.lanlanix.device;

import com.lanlanix.device.bean.WLocation;
import com.lanlanix.device.listener.DeviceListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LibDevice {
    private DeviceListener listener;
    private final StringBuilder pending = new StringBuilder();
    private Double pDop, vDop;
    private Float latErr, lonErr, altErr;

    public void setDeviceCallback(DeviceListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    /** Bytes read from the receiver: complete NMEA lines are checked and parsed. */
    public synchronized void injectData(byte[] data) {
        pending.append(new String(data, StandardCharsets.US_ASCII));
        int end;
        while ((end = pending.indexOf("\n")) >= 0) {
            String line = pending.substring(0, end).trim();
            pending.delete(0, end + 1);
            int star = line.lastIndexOf('*');
            if (!line.startsWith("$") || star < 0 || !checksumOk(line, star)) continue;
            DeviceListener l = listener;
            if (l == null) continue;
            l.onNMEAReceive(line.getBytes(StandardCharsets.US_ASCII));
            String[] f = line.substring(0, star).split(",", -1);
            String type = f[0].length() >= 6 ? f[0].substring(3) : "";
            if (type.equals("GSA") && f.length > 17) {
                pDop = f[15].isEmpty() ? null : Double.valueOf(f[15]);
                vDop = f[17].isEmpty() ? null : Double.valueOf(f[17]);
            } else if (type.equals("GST") && f.length > 8) {
                latErr = flt(f[6]);
                lonErr = flt(f[7]);
                altErr = flt(f[8]);
            } else if (type.equals("GGA") && f.length > 14 && !f[2].isEmpty()) {
                l.onLocationReceive(location(f));
            }
        }
    }

    private WLocation location(String[] f) {
        WLocation loc = new WLocation("device");
        loc.setLatitude(degrees(f[2], 2) * (f[3].equals("S") ? -1 : 1));
        loc.setLongitude(degrees(f[4], 3) * (f[5].equals("W") ? -1 : 1));
        loc.setFixStatus(f[6].isEmpty() ? 0 : Integer.parseInt(f[6]));
        loc.setNSatsInUse(f[7].isEmpty() ? 0 : Integer.parseInt(f[7]));
        loc.setHDOP(f[8].isEmpty() ? null : Double.valueOf(f[8]));
        loc.setAltitude(f[9].isEmpty() ? 0.0 : Double.parseDouble(f[9]));
        loc.setAltitudeCorr(f[11].isEmpty() ? 0f : Float.parseFloat(f[11]));
        loc.setDiffAge(f[13].isEmpty() ? 0f : Float.parseFloat(f[13]));
        loc.setUtc(f[1]);
        loc.setPDOP(pDop);
        loc.setVDOP(vDop);
        if (latErr != null && lonErr != null) loc.setAccuracy((float) Math.hypot(latErr, lonErr));
        if (altErr != null) loc.setMVerticalAccuracy(altErr);
        return loc;
    }

    private static boolean checksumOk(String line, int star) {
        int sum = 0;
        for (int i = 1; i < star; i++) sum ^= line.charAt(i);
        try {
            return sum == Integer.parseInt(line.substring(star + 1).trim(), 16);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static double degrees(String v, int degDigits) {
        return Integer.parseInt(v.substring(0, degDigits)) + Double.parseDouble(v.substring(degDigits)) / 60.0;
    }

    private static Float flt(String v) {
        return v.isEmpty() ? null : Float.valueOf(v);
    }

    /** Correction data for a USB receiver: handed back to the app to be written to the port. */
    public void injectFixData(byte[] data) {
        DeviceListener l = listener;
        if (l != null) l.onDataReceive(data);
    }

    public byte[] getFixData(byte[] data) {
        return data;
    }

    public List<byte[]> getFixDataList(byte[] data, int size) {
        List<byte[]> list = new ArrayList<>();
        for (int i = 0; i < data.length; i += size) list.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
        return list;
    }

    /** Message numbers of the RTCM 3 frames in data. */
    public int[] getRTCMType(byte[] data) {
        List<byte[]> frames = frames(data);
        int[] types = new int[frames.size()];
        for (int i = 0; i < types.length; i++) types[i] = (int) bits(frames.get(i), 0, 12);
        return types;
    }

    /** Antenna reference point (ECEF x, y, z in metres) of the first RTCM 1005/1006 frame, or null. */
    public double[] parseStationLocation(byte[] data) {
        for (byte[] p : frames(data)) {
            long type = bits(p, 0, 12);
            if ((type == 1005 || type == 1006) && p.length >= 19) {
                return new double[]{sbits(p, 34, 38) * 1e-4, sbits(p, 74, 38) * 1e-4, sbits(p, 114, 38) * 1e-4};
            }
        }
        return null;
    }

    /** Payloads of the complete frames (0xD3, 10-bit length, payload, CRC-24Q) in data. */
    private static List<byte[]> frames(byte[] data) {
        List<byte[]> list = new ArrayList<>();
        int i = 0;
        while (i + 6 <= data.length) {
            int len = ((data[i + 1] & 0x03) << 8) | (data[i + 2] & 0xff);
            if ((data[i] & 0xff) != 0xD3 || i + 6 + len > data.length
                    || crc24q(data, i, len + 3) != (int) bits(Arrays.copyOfRange(data, i + 3 + len, i + 6 + len), 0, 24)) {
                i++;
                continue;
            }
            list.add(Arrays.copyOfRange(data, i + 3, i + 3 + len));
            i += 6 + len;
        }
        return list;
    }

    public static int crc24q(byte[] data, int off, int len) {
        int crc = 0;
        for (int i = off; i < off + len; i++) {
            crc ^= (data[i] & 0xff) << 16;
            for (int b = 0; b < 8; b++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) crc ^= 0x1864CFB;
            }
        }
        return crc & 0xFFFFFF;
    }

    private static long bits(byte[] p, int pos, int len) {
        long v = 0;
        for (int i = pos; i < pos + len; i++) v = (v << 1) | ((p[i >> 3] >> (7 - (i & 7))) & 1);
        return v;
    }

    private static long sbits(byte[] p, int pos, int len) {
        long v = bits(p, pos, len);
        return (v & (1L << (len - 1))) != 0 ? v - (1L << len) : v;
    }

    /** The receiver's own NTRIP login needs an account check: refused. */
    public void setNtripConfig(String ip, int port, String mountPoint, String account, int mode) {
        DeviceListener l = listener;
        if (l != null) l.onNtripResponse("ICY 401 Unauthorized");
    }

    /** Firmware images are decrypted with a key that is not in the tree: refused (no packs). */
    public byte[][] update(String path, String extCode) {
        return new byte[0][];
    }

    /** Text commands go to the receiver as they are. */
    public void setRateStr(byte[] command) {
        injectFixData(command);
    }
}
