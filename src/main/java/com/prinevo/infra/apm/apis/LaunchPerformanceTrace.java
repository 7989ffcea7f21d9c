package com.prinevo.infra.apm.apis;

public interface LaunchPerformanceTrace {

  /**
   * 开始启动 trace
   */
  void beginTraceAppCreate();

  /**
   * 结束启动 trace
   */
  default void endTraceAppCreate() { DefaultImpls.endTraceAppCreate(this); }

  /**
   * 获取结束启动 trace 的 Runnable
   */
  Runnable endTraceAppCreateAction();

  /**
   * 开始启动页 trace
   */
  void beginTraceSplashPageRender();

  /**
   * 结束启动页 trace
   */
  default void endTraceSplashPageRender() { DefaultImpls.endTraceSplashPageRender(this); }

  /**
   * 获取结束启动页 trace 的 Runnable
   */
  Runnable endTraceSplashPageRenderAction();

  /**
   * 开始组件初始化 trace
   */
  void beginTraceComponentsInit();

  /**
   * 结束组件初始化 trace
   */
  default void endTraceComponentsInit() { DefaultImpls.endTraceComponentsInit(this); }

  /**
   * 获取结束组件初始化 trace 的 Runnable
   */
  Runnable endTraceComponentsInitAction();

  /**
   * 开始首页可交互 trace
   */
  void beginTraceFirstPageInteractive();

  /**
   * 结束首页可交互 trace
   */
  default void endTraceFirstPageInteractive() { DefaultImpls.endTraceFirstPageInteractive(this); }

  /**
   * 获取结束首页可交互 trace 的 Runnable
   */
  Runnable endTraceFirstPageInteractiveAction();

  /**
   * 开始自定义 trace
   *
   * @param name 自定义 trace 名
   */
  void beginCustomTrace(String name);

  /**
   * 结束自定义 trace
   *
   * @param name 自定义 trace 名
   */
  void endCustomTrace(String name);

  /**
   * Static bodies for the four end methods. Each fetches the matching Action Runnable and runs it
   * at once, so implementers only have to supply the Runnable.
   */
  final class DefaultImpls {

    /**
     * 具体见接口实现里的注释
     */
    public static void endTraceAppCreate(LaunchPerformanceTrace thiz) {
      // The Runnable is fetched on every call. A null action is skipped, so the end call then does
      // nothing.
      Runnable action = thiz.endTraceAppCreateAction();
      if (action != null) {
        action.run();
      }
    }

    /**
     * 具体见接口实现里的注释
     */
    public static void endTraceSplashPageRender(LaunchPerformanceTrace thiz) {
      Runnable action = thiz.endTraceSplashPageRenderAction();
      if (action != null) {
        action.run();
      }
    }

    /**
     * 具体见接口实现里的注释
     */
    public static void endTraceComponentsInit(LaunchPerformanceTrace thiz) {
      Runnable action = thiz.endTraceComponentsInitAction();
      if (action != null) {
        action.run();
      }
    }

    /**
     * 具体见接口实现里的注释
     */
    public static void endTraceFirstPageInteractive(LaunchPerformanceTrace thiz) {
      Runnable action = thiz.endTraceFirstPageInteractiveAction();
      if (action != null) {
        action.run();
      }
    }
  }
}
