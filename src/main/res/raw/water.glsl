#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform sampler2D u_Texture;
uniform float u_Time;
uniform float u_Speed;
varying vec2 v_TexCoord;

// Shows the background with ripples that run across it; u_Speed sets how fast.
void main() {
    float phase = u_Time * u_Speed;
    vec2 ripple = vec2(sin(v_TexCoord.y * 40.0 + phase), cos(v_TexCoord.x * 30.0 + phase * 0.8));
    gl_FragColor = texture2D(u_Texture, v_TexCoord + ripple * 0.006);
}
