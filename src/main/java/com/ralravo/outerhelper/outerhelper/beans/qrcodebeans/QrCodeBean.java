/*
 * Holds a parsed data description in short-key form: QrCodeBean wraps one Dd, and Dd carries the
 * resource's text and number fields plus a nested Hh of request header strings. Nothing here
 * checks or converts values, so every String starts as null and every int as 0 until its setter is
 * called. Callers must check getDd() and then getHh() for null before reading deeper, since each
 * level is filled separately.
 */
package com.ralravo.outerhelper.outerhelper.beans.qrcodebeans;

public class QrCodeBean {

    /**
     * The only way into the data; it stays null until setDd is called, so every caller of getDd()
     * needs a null check before reading any field.
     */
    private Dd dd;

    public Dd getDd() {
        return dd;
    }
    public void setDd(Dd dd) {
        this.dd = dd;
    }

    /**
     * Static nested, so a Dd can be built and filled on its own, without a QrCodeBean instance,
     * and attached later through setDd. It has only the implicit no-argument constructor, so its
     * setters are the only way the shown code fills it.
     */
    public static class Dd{
        private String att; //版权说明信息
        private String dt; //资源格式和组织方式
        private String dv; //数据版本
        private String fe; //数据文件扩展名
        private String ggt; //球面网格类型
        /**
         * Null until setHh is called, so reading any header value means checking getHh() first.
         */
        private Hh hh; //http下载需要的头部
        private String lp; //数据在本地的相对路径
        private String mt; //资源的空间类型
        private String na; //数据名称
        private String np; //数据在网络上的文件目录
        private String rg; //瓦片范围说明
        /**
         * Kept as an int, so it holds at most 2147483647 bytes, and a size that was never set
         * reads as 0, the same as a real zero-byte size.
         */
        private int size; //数据大小，单位：字节数
        private String sp; //下载时分配给下载器的服务地址
        /**
         * Like size, tr and up read as 0 when never set, so a 0 here may mean the value is missing
         * rather than zero rows or zero levels.
         */
        private int tr; //压缩时合并瓦片的行数
        private int up; //数据在下载过程中超前地理层次的个数
        private String us; //网络文件URL模板
        private String va; //资源库标志文件版本

        public String getAtt() {
            return att;
        }

        public String getDt() {
            return dt;
        }

        public String getDv() {
            return dv;
        }

        public String getFe() {
            return fe;
        }

        public String getGgt() {
            return ggt;
        }

        /**
         * Returns the stored Hh reference itself, not a copy, so header changes made through it
         * show up in this Dd.
         */
        public Hh getHh() {
            return hh;
        }

        public String getLp() {
            return lp;
        }

        public String getMt() {
            return mt;
        }

        public String getNa() {
            return na;
        }

        public String getNp() {
            return np;
        }

        public String getRg() {
            return rg;
        }

        public int getSize() {
            return size;
        }

        public String getSp() {
            return sp;
        }

        public int getTr() {
            return tr;
        }

        public int getUp() {
            return up;
        }

        public String getUs() {
            return us;
        }

        public String getVa() {
            return va;
        }

        public void setAtt(String att) {
            this.att = att;
        }

        public void setDt(String dt) {
            this.dt = dt;
        }

        public void setDv(String dv) {
            this.dv = dv;
        }

        public void setFe(String fe) {
            this.fe = fe;
        }

        public void setGgt(String ggt) {
            this.ggt = ggt;
        }

        public void setHh(Hh hh) {
            this.hh = hh;
        }

        public void setLp(String lp) {
            this.lp = lp;
        }

        public void setMt(String mt) {
            this.mt = mt;
        }

        public void setNa(String na) {
            this.na = na;
        }

        public void setNp(String np) {
            this.np = np;
        }

        public void setRg(String rg) {
            this.rg = rg;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setSp(String sp) {
            this.sp = sp;
        }

        public void setTr(int tr) {
            this.tr = tr;
        }

        public void setUp(int up) {
            this.up = up;
        }

        public void setUs(String us) {
            this.us = us;
        }

        public void setVa(String va) {
            this.va = va;
        }

        /**
         * Static nested inside Dd; each field is one header value as plain text with no format
         * check, and each stays null until its setter is called.
         */
        public static class Hh{
            private String ac; //Accept标头
            private String ae; //Accept-Encoding标头
            private String al; //Accept-Language标头
            private String ck; //请求 cookie 信息
            private String con; //Connection标头
            private String ref; //referer头信息
            private String ua; //User-Agent标头
            private String xrw; //X-Requested-With标头

            public String getAc() {
                return ac;
            }

            public String getAe() {
                return ae;
            }

            public String getAl() {
                return al;
            }

            public String getCk() {
                return ck;
            }

            public String getCon() {
                return con;
            }

            public String getRef() {
                return ref;
            }

            public String getUa() {
                return ua;
            }

            public String getXrw() {
                return xrw;
            }

            public void setAc(String ac) {
                this.ac = ac;
            }

            public void setAe(String ae) {
                this.ae = ae;
            }

            public void setAl(String al) {
                this.al = al;
            }

            public void setCk(String ck) {
                this.ck = ck;
            }

            public void setCon(String con) {
                this.con = con;
            }

            public void setRef(String ref) {
                this.ref = ref;
            }

            public void setUa(String ua) {
                this.ua = ua;
            }

            public void setXrw(String xrw) {
                this.xrw = xrw;
            }
        }
    }
}
