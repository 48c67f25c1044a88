// Stand-in for Flux Networks' FluxConfig: the recipe switches.
package sonar.fluxnetworks;

public class FluxConfig {
    public static boolean enableFluxRecipe = true;
    public static boolean enableOldRecipe = false;
}
