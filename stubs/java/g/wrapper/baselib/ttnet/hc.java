// Stand-in for the host's network library (not rebuilt): builds a client for an API interface
// whose methods carry this library's annotations; each call returns a cw that runs the request.
package g.wrapper.baselib.ttnet;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class hc {
    public static <T> T a(String server, Class<T> api) {
        return api.cast(Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, method, args) -> call(server, method, args)));
    }

    @SuppressWarnings("unchecked")
    private static cw<?> call(String server, Method method, Object[] args) throws UnsupportedEncodingException {
        eu get = method.getAnnotation(eu.class);
        StringBuilder url = new StringBuilder(server).append(get != null ? get.a() : "");
        Map<String, String> headers = new LinkedHashMap<>();
        List<String> query = new ArrayList<>();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof fg) {
                    url.append(args[i]);
                } else if (annotation instanceof ec) {
                    for (Map.Entry<String, ?> entry : ((Map<String, ?>) args[i]).entrySet()) {
                        addQuery(query, entry.getKey(), entry.getValue());
                    }
                } else if (annotation instanceof ef) {
                    addQuery(query, ((ef) annotation).a(), args[i]);
                } else if (annotation instanceof fb) {
                    headers.putAll((Map<String, String>) args[i]);
                }
            }
        }
        if (!query.isEmpty()) {
            url.append(url.indexOf("?") < 0 ? "?" : "&").append(String.join("&", query));
        }
        ParameterizedType returnType = (ParameterizedType) method.getGenericReturnType();
        return new cw<>(url.toString(), headers, method.isAnnotationPresent(fe.class),
                returnType.getActualTypeArguments()[0]);
    }

    private static void addQuery(List<String> query, String name, Object value) throws UnsupportedEncodingException {
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                addQuery(query, name, element);
            }
        } else if (value != null) {
            query.add(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8"));
        }
    }
}
