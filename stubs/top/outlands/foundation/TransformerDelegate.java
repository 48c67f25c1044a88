// Stand-in for Foundation's TransformerDelegate: keeps explicit transformers by class name.
package top.outlands.foundation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TransformerDelegate {
    private static final Map<String, List<IExplicitTransformer>> EXPLICIT = new HashMap<>();

    private TransformerDelegate() {}

    public static synchronized void registerExplicitTransformer(IExplicitTransformer transformer, String... targets) {
        for (String target : targets) {
            List<IExplicitTransformer> list = EXPLICIT.computeIfAbsent(target, name -> new ArrayList<>());
            list.add(transformer);
            list.sort(Comparator.comparingInt(IExplicitTransformer::getPriority));
        }
    }

    /** Runs the explicit transformers registered for this dotted class name, in priority order. */
    public static synchronized byte[] transform(String name, byte[] bytes) {
        for (IExplicitTransformer transformer : EXPLICIT.getOrDefault(name, List.of())) bytes = transformer.transform(bytes);
        return bytes;
    }
}
