// Stand-in for TaskChain's TaskChainFactory: makes new chains.
package co.aikar.taskchain;

public class TaskChainFactory {
    public <T> TaskChain<T> newChain() {
        return new TaskChain<>();
    }
}
