// Stand-in for Foundation's IExplicitTransformer: a transformer run only on the classes it names.
package top.outlands.foundation;

public interface IExplicitTransformer {
    byte[] transform(byte[] bytes);

    int getPriority();
}
