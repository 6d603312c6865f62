package unnamed;

import kotlin.coroutines.Continuation;

public final class ContinuationCancelHandler extends CompletionNode {
    public final ResumableContinuation continuation;

    public ContinuationCancelHandler(ResumableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public Object invoke(Object cause) {
        handle((Throwable) cause);
        return UnitValue.INSTANCE;
    }

    /**
     * The cause argument is ignored and the job's current state decides the result. A FailedState
     * resumes with its cause as a failure, and any other state resumes with its unboxed value.
     */
    @Override
    public void handle(Throwable cause) {
        Object state = getJob().getCurrentState();
        if (!(state instanceof FailedState)) {
            Continuation target = this.continuation;
            Result.a companion = Result.b;
            target.resumeWith(Result.b(StateUnboxing.unbox(state)));
        } else {
            Continuation target2 = this.continuation;
            Result.a companion2 = Result.b;
            target2.resumeWith(Result.b(ResultUtils.createFailure(((FailedState) state).cause)));
        }
    }
}
