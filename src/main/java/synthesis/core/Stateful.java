package synthesis.core;

// a call that carries the state before and after it (a synthesis.state.Step)
public interface Stateful {
}
