/*
 * Wraps OkHttp's FormBody.Builder so that form fields can be chained with add and turned into a
 * form-encoded RequestBody by build.
 */
package request;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * 表单请求体
 */
public class FormRequest {
    public static class FormRequestBuilder {
        private final FormBody.Builder builder = new FormBody.Builder();

        public FormRequestBuilder add(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public RequestBody build() {
            return builder.build();
        }
    }
}
