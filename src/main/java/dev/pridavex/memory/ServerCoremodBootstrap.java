/*
 * Registers, through reflection, a dynamic proxy as a Foundation explicit transformer for two
 * named classes, and does nothing when Foundation's classes cannot be found. install is
 * synchronized and guarded by a flag that is set only after registration succeeds, so an absent
 * Foundation leaves the flag false. The proxy answers transform by running FfdServerPatcher and
 * then HbmForgeHooksPatcher on the same bytes.
 */
package dev.pridavex.memory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Registers the FFD and HBM dedicated-server compatibility patches as an
 * explicit Foundation transformer, if Foundation is available.
 */
public final class ServerCoremodBootstrap implements InvocationHandler {
	/**
	 * Read and written only inside the synchronized install, so the class lock guards it.
	 */
	private static boolean installed;

	private ServerCoremodBootstrap() {
	}

	public static synchronized void install() {
		if (installed) return;
		ClassLoader loader = ServerCoremodBootstrap.class.getClassLoader();
		try {
			// Passing false to forName means Foundation's classes are looked up without running
			// their static initializers.
			Class<?> api = Class.forName("top.outlands.foundation.IExplicitTransformer", false, loader);
			Class<?> delegate = Class.forName("top.outlands.foundation.TransformerDelegate", false, loader);
			// The proxy is defined in the interface's own loader, which guarantees the interface
			// is visible to the proxy class.
			Object transformer = Proxy.newProxyInstance(api.getClassLoader(), new Class[]{api},
				new ServerCoremodBootstrap());
			// registerExplicitTransformer is static, hence the null receiver; the array lists the
			// two target classes in dotted form.
			delegate.getMethod("registerExplicitTransformer", api, String[].class).invoke(null,
				transformer, new String[]{"xy177/farmersfuturedelight/core/FFDHeightTransformer".replace('/', '.'),
					"com/hbm/core/ForgeHooksTransformer".replace('/', '.')});
			installed = true;
			System.out.println("[BeanUtils] Registered FFD and HBM dedicated-server compatibility before transformer startup.");
		} catch (ClassNotFoundException absentFoundation) {
			// Foundation is not present; nothing to register.
		} catch (ReflectiveOperationException error) {
			// Any other reflective failure, such as a missing method or an exception thrown by
			// registration, aborts startup.
			throw new IllegalStateException("Cannot register dedicated-server coremod compatibility", error);
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
			case "transform":
				// FFD's patch runs first, and its output is the input to the HBM patch.
				return HbmForgeHooksPatcher.patch(FfdServerPatcher.patch((byte[]) args[0]));
			case "getPriority":
				return 0;
			case "toString":
				return "BeanUtils server coremod compatibility";
			case "hashCode":
				// hashCode and equals both use proxy identity, so they stay consistent with each
				// other.
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			default:
				// Any other interface method fails loudly instead of returning a default value.
				throw new UnsupportedOperationException(method.toString());
		}
	}
}
