package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

// Small helpers that read, write and forward the values held in Compose state objects, plus a few
// composable wrappers.
fun setFlagState2(state: MutableState<Boolean>, value: Boolean) {
    // Goes through writeBooleanChecked, which only assigns state.value, so this acts the same as a
    // direct write.
    writeBooleanChecked(state, value)
}

fun getBooleanState2(state: MutableState<Boolean>): Boolean {
    // Reading value inside a composable subscribes that composition, so a later write to this
    // state recomposes it.
    return state.value
}

fun getFloatStateValue(state: MutableState<Float>): Float {
    // readFloatState returns state.value as is, with no conversion or default.
    return readFloatState(state)
}

fun assignBooleanState(state: MutableState<Boolean>, value: Boolean) {
    // Writing value notifies every reader that observed this state once the snapshot is applied.
    state.value = value
}

fun assignFloatState(state: MutableState<Float>, value: Float) {
    // Forwards to writeFloatState, which is a plain assignment of value.
    writeFloatState(state, value)
}

fun readBooleanFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun writeBooleanFlag(state: MutableState<Boolean>, value: Boolean) {
    // writeBooleanValue and updateBooleanValue, used by putBooleanFlag, are both plain
    // assignments, so these two setters are interchangeable.
    writeBooleanValue(state, value)
}

fun storeBooleanFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun putBooleanFlag(state: MutableState<Boolean>, value: Boolean) {
    updateBooleanValue(state, value)
}

fun readIntState(state: MutableState<Int>): Int {
    return state.value
}

fun getFloatReadState(state: State<Float>): Float {
    // floatValueOf and currentFloatValue both return state.value, so getFloatReadState and
    // getFloatReadValue always give the same result.
    return floatValueOf(state)
}

fun setIntState(state: MutableState<Int>, value: Int) {
    state.value = value
}

fun getFloatReadValue(state: State<Float>): Float {
    return currentFloatValue(state)
}

fun readBooleanToggle(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun isStateTrue(state: MutableState<Boolean>): Boolean {
    return getBooleanState(state)
}

fun writeBooleanToggle(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setStateTrue(state: MutableState<Boolean>, value: Boolean) {
    setBooleanState(state, value)
}

fun readBooleanEnabled(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun isStateEnabled(state: MutableState<Boolean>): Boolean {
    return getFlagState(state)
}

fun writeBooleanEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setStateEnabled(state: MutableState<Boolean>, value: Boolean) {
    setFlagState(state, value)
}

fun readBooleanVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun getStringState(state: State<String>): String {
    return getTitleState(state)
}

fun writeBooleanVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun isStateVisible(state: MutableState<Boolean>): Boolean {
    return getVisibleState(state)
}

fun getJobState(state: MutableState<Job?>): Job? {
    // Null means no job is stored.
    return state.value
}

fun setStateVisible(state: MutableState<Boolean>, value: Boolean) {
    setVisibleState(state, value)
}

fun setJobState(state: MutableState<Job?>, job: Job?) {
    // Passing null clears the slot. This only replaces the reference and does not cancel the
    // previous job.
    state.value = job
}

fun readUiState(state: State<EventUiState>): EventUiState {
    return getUiState(state)
}

fun readBooleanChecked(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun getIntReadState(state: State<Int>): Int {
    return getIntState(state)
}

fun writeBooleanChecked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun getFloatReadAlt(state: State<Float>): Float {
    return getFloatState(state)
}

fun readFloatState(state: MutableState<Float>): Float {
    return state.value
}

@Composable
fun callNotificationGuideEntryOverlay(modifier: Modifier, action1: Action, action2: Action) {
    NotificationGuideEntryOverlay(modifier, action1, action2)
}

fun writeFloatState(state: MutableState<Float>, value: Float) {
    state.value = value
}

@Composable
fun callTopBar(
    action1: Action,
    action2: Action,
    action3: Action,
    text1: String,
    text2: String,
    flag1: Boolean,
    flag2: Boolean
) {
    TopBar(action1, action2, action3, text1, text2, flag1, flag2)
}

fun readBooleanValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

@Composable
fun callTopBarTitle(flag1: Boolean, flag2: Boolean, action: Action) {
    TopBarTitle(flag1, flag2, action)
}

fun writeBooleanValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun updateBooleanValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun floatValueOf(state: State<Float>): Float {
    return state.value
}

fun currentFloatValue(state: State<Float>): Float {
    return state.value
}
