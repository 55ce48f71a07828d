// Part of the stand-in for the app's REST backend (see BackendServer): a small JSON writer.
package stubserver;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class Json {
	private Json() {
	}

	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(out, value);
		return out.toString();
	}

	private static void write(StringBuilder out, Object value) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else if (value instanceof Map) {
			out.append('{');
			for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry<?, ?> entry = it.next();
				write(out, String.valueOf(entry.getKey()));
				out.append(':');
				write(out, entry.getValue());
				out.append(it.hasNext() ? "," : "");
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			for (Iterator<?> it = ((List<?>) value).iterator(); it.hasNext();) {
				write(out, it.next());
				out.append(it.hasNext() ? "," : "");
			}
			out.append(']');
		} else {
			out.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
			out.append('"');
		}
	}
}
