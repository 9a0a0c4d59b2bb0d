/*
 * Ad SDK stand-in: the internal Google Mobile Ads copy of a Tink key template (gl) and its builder
 * (gl.a_2), as ApkUtils.buildTinkKeyTemplate fills them: output prefix type, type URL and value.
 */
package com.google.android.gms.internal.ads;

public class gl {
    public String outputPrefixType;
    public String typeUrl;
    public String value;

    public static a_2 n() {
        return new a_2();
    }

    public static class a_2 {
        private final gl template = new gl();

        public void a(String outputPrefixType) {
            template.outputPrefixType = outputPrefixType;
        }

        public void b(String typeUrl) {
            template.typeUrl = typeUrl;
        }

        public void c(String value) {
            template.value = value;
        }

        /** l() and m() are called by ApkUtils but set nothing this stand-in keeps. */
        public void l() {
        }

        public void m() {
        }

        public gl k() {
            return template;
        }
    }
}
