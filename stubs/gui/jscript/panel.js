// Example GUI script: the page's start, and the functions the panel calls in the page.
function start() {
  if (window.androidJI) androidJI.setScreenSize(800, 480);
}
function light(name) {
  if (!window.androidJI) return;
  androidJI.playClick();
  androidJI.toast(name + ' light');
}
function showFB(id, val) {
  var e = document.getElementById(id);
  if (e) e.textContent = val;
}
function onRotate(deg) { document.body.className = deg == 90 ? 'landscape' : 'portrait'; }
function OnGUIWake() {}
function check232Hubs() {}
function make232Hub(host, up) {}
