/*
 * Thread subclass that keeps its Runnable reachable through getRunnable. Its static currentThread
 * hides Thread.currentThread and returns the running thread only when it is a ThreadRunnable,
 * otherwise null; which of the two methods runs depends on the class named in the call.
 */
package serpro.util.threads;

public class ThreadRunnable extends Thread{
	protected Runnable target;
	public Runnable getRunnable(){ return target;}
	public ThreadRunnable(Runnable target){
		// Passes the creating thread's group explicitly.
		super(Thread.currentThread().getThreadGroup(), target);
		this.target = target;
	}
	public ThreadRunnable(ThreadGroup group, Runnable target) {
		super(group, target);
		this.target = target;
	}
	public ThreadRunnable(Runnable target, String name) {
		super(target, name);
		this.target = target;
	}
	public ThreadRunnable(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
		this.target = target;
	}
	public ThreadRunnable(ThreadGroup group, Runnable target, String name, long stackSize) {
		super(group, target, name, stackSize);
		this.target = target;
	}
	public static ThreadRunnable currentThread_2(){
		return ( Thread.currentThread() instanceof ThreadRunnable) ? (ThreadRunnable)Thread.currentThread() : null;
	}
	public static Thread currentThread(){
		return currentThread_2();
	}

}
