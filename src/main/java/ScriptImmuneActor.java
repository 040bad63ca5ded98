// 场景脚本不改变其显隐与朝向的角色
public interface ScriptImmuneActor {
}
