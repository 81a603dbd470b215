const express = require('express');
// The real parse-server (npm) on local PostgreSQL, standing in for the app's hosted Parse server.
const { ParseServer } = require('parse-server');
const PORT = parseInt(process.env.PORT || '1338', 10);
(async () => {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://parse:parsepw@127.0.0.1:5432/parse',
    appId: process.env.APP_ID || 'prochainbus',
    masterKey: process.env.MASTER_KEY || 'masterkey',
    serverURL: `http://127.0.0.1:${PORT}/parse`,
    masterKeyIps: ['127.0.0.1', '::1'],
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(PORT, '127.0.0.1', () => console.log(`parse-server listening on http://127.0.0.1:${PORT}/parse`));
})().catch(e => { console.error(e); process.exit(1); });
